/*
 * Holds seven float values that Gson maps by the keys in the annotations. They are set once
 * through the constructor and read only through getters, since the class has no setters.
 */
package ru.obvador.foreman.calc.foundation;

import com.google.gson.annotations.SerializedName;

public class TypF {
	@SerializedName("A")
	float A;
	@SerializedName("B")
	float B;
	@SerializedName("C")
	float C;
	@SerializedName("H")
	float H;
	@SerializedName("W")
	float W;
	@SerializedName("W1")
	float W1;
	@SerializedName("Price")
	float Price;

	/**
	 * All seven parameters are floats, so callers must pass them in exactly this positional order.
	 */
	public TypF(float A, float B, float C, float H, float W, float W1, float Price) {
		this.A = A;
		this.B = B;
		this.C = C;
		this.H = H;
		this.W = W;
		this.W1 = W1;
		this.Price = Price;
	}

	public float getA() {
		return A;
	}

	public float getB() {
		return B;
	}

	public float getC() {
		return C;
	}

	public float getH() {
		return H;
	}

	public float getW() {
		return W;
	}

	public float getW1() {
		return W1;
	}

	public float getPrice() {
		return Price;
	}
}
