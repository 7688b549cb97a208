package ru.obvador.foreman.converter;

import com.google.gson.annotations.SerializedName;

/**
 * An area of a calculator's list: "+" added or "-" subtracted, sides a and b, area s of one piece
 * and the number of pieces.
 */
public class TypS {
	@SerializedName("pos")
	String pos;
	@SerializedName("name")
	String name;
	@SerializedName("a")
	float a;
	@SerializedName("b")
	float b;
	@SerializedName("s")
	float s;
	@SerializedName("kol")
	int kol;

	public TypS(String pos, String name, float a, float b, float s, int kol) {
		this.pos = pos;
		this.name = name;
		this.a = a;
		this.b = b;
		this.s = s;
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

	public float getB() {
		return b;
	}

	public float getS() {
		return s;
	}

	public int getQuantity() {
		return kol;
	}
}
