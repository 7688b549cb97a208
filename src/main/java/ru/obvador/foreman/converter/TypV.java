package ru.obvador.foreman.converter;

import com.google.gson.annotations.SerializedName;

/**
 * A volume of a calculator's list: "+" or "-", sides a, b, c, volume v of one piece and the
 * number of pieces.
 */
public class TypV {
	@SerializedName("pos")
	String pos;
	@SerializedName("name")
	String name;
	@SerializedName("a")
	float a;
	@SerializedName("b")
	float b;
	@SerializedName("c")
	float c;
	@SerializedName("v")
	float v;
	@SerializedName("kol")
	int kol;

	public TypV(String pos, String name, float a, float b, float c, float v, int kol) {
		this.pos = pos;
		this.name = name;
		this.a = a;
		this.b = b;
		this.c = c;
		this.v = v;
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

	public float getC() {
		return c;
	}

	public float getV() {
		return v;
	}

	public int getQuantity() {
		return kol;
	}
}
