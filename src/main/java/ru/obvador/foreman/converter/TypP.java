package ru.obvador.foreman.converter;

import com.google.gson.annotations.SerializedName;

/**
 * A length of a calculator's list (a perimeter section): "+" or "-", length a and the number of
 * pieces.
 */
public class TypP {
	@SerializedName("pos")
	String pos;
	@SerializedName("name")
	String name;
	@SerializedName("a")
	float a;
	@SerializedName("kol")
	int kol;

	public TypP(String pos, String name, float a, int kol) {
		this.pos = pos;
		this.name = name;
		this.a = a;
		this.kol = kol;
	}

	public String getPos() {
		return pos;
	}

	public String getName() {
		return name;
	}

	public float getA() {
		return a;
	}

	public int getQuantity() {
		return kol;
	}
}
