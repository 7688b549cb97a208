/*
 * Solves a triangle from three known values, picked by the intent's "var" extra (a to g), then
 * shows its area and perimeter. onCreate turns on the three input fields for that mode, makes this
 * activity their TextWatcher, and disables the other three, which Res fills in. Every edit to an
 * input reruns Res. When all three inputs are filled, Res derives the missing sides and angles by
 * the law of cosines or the law of sines and writes them to the disabled fields. Those output
 * fields have no watcher in that mode, so writing to them does not re-enter Res. The menu opens
 * preferences, help, or a CalcVar.
 */
package ru.obvador.foreman.calc.angle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class TriangleI extends BaseActivity implements TextWatcher
{
	EditText sideA, sideB, sideC;
	EditText angleAField, angleBField, angleCField;
	TextView result;
	/**
	 * These hold the last values read or derived. Every valid path through Res sets all six before
	 * the area block uses them.
	 */
	float sideLengthA, sideLengthB, sideLengthC;
	float angleA, angleB, angleC;
	float area, perimeter;
	/**
	 * These three formats differ only in their maximum fraction digits (1, 2, 3). They use the
	 * default locale's separators.
	 */
	NumberFormat oneDigitFormat, twoDigitFormat, threeDigitFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.triangle_);

		// Assigning edit text fields and text view objects
		sideA = (EditText) findViewById(R.id.a);
		sideB = (EditText) findViewById(R.id.b);
		sideC = (EditText) findViewById(R.id.c);

		angleAField = (EditText) findViewById(R.id.angle_a);
		angleBField = (EditText) findViewById(R.id.angle_b);
		angleCField = (EditText) findViewById(R.id.angle_c);

		result = (TextView) findViewById(R.id.text);

		// Ориентировка стороны а
		if ((getIntent().getStringExtra("var")).equals("a"))
		{
			// на Боковую сторону а
			sideA.requestFocus();
			// Mode "a": all three sides are inputs and all three angles are outputs. Side fields
			// get Ft.mm(7) filters and a CalcPaste handler with "mm".
			sideA.setFilters(Ft.mm(7));
			sideA.setOnClickListener(new CalcPaste(sideA, "mm"));
			sideA.addTextChangedListener(this);
			// на Боковую сторону b
			sideB.setFilters(Ft.mm(7));
			sideB.setOnClickListener(new CalcPaste(sideB, "mm"));
			sideB.addTextChangedListener(this);
			// на Боковую сторону c
			sideC.setFilters(Ft.mm(7));
			sideC.setOnClickListener(new CalcPaste(sideC, "mm"));
			sideC.addTextChangedListener(this);
			// запретить ввод данных
			angleAField.setEnabled(false);
			angleBField.setEnabled(false);
			angleCField.setEnabled(false);
		}
		// Ориентировка стороны b
		if ((getIntent().getStringExtra("var")).equals("b"))
		{
			// на Боковую сторону а
			sideA.requestFocus();
			// Mode "b": sides a and b plus angle C are inputs. Angle fields get only a CalcPaste
			// handler with "m" and no filter.
			sideA.setFilters(Ft.mm(7));
			sideA.setOnClickListener(new CalcPaste(sideA, "mm"));
			sideA.addTextChangedListener(this);
			// на Боковую сторону b
			sideB.setFilters(Ft.mm(7));
			sideB.setOnClickListener(new CalcPaste(sideB, "mm"));
			sideB.addTextChangedListener(this);
			// на противолежащий угол с
			angleCField.setOnClickListener(new CalcPaste(angleCField, "m"));
			angleCField.addTextChangedListener(this);
			// запретить ввод данных
			sideC.setEnabled(false);
			angleAField.setEnabled(false);
			angleBField.setEnabled(false);
		}

		// Ориентировка стороны с
		if ((getIntent().getStringExtra("var")).equals("c"))
		{
			// на Боковую сторону b
			sideB.requestFocus();
			// Mode "c": sides b and c plus angle B are inputs. Side a and angles A and C are
			// outputs.
			sideB.setFilters(Ft.mm(7));
			sideB.setOnClickListener(new CalcPaste(sideB, "mm"));
			sideB.addTextChangedListener(this);
			// на Боковую сторону c
			sideC.setFilters(Ft.mm(7));
			sideC.setOnClickListener(new CalcPaste(sideC, "mm"));
			sideC.addTextChangedListener(this);
			// на противолежащий угол b
			angleBField.setOnClickListener(new CalcPaste(angleBField, "m"));
			angleBField.addTextChangedListener(this);
			// запретить ввод данных
			sideA.setEnabled(false);
			angleAField.setEnabled(false);
			angleCField.setEnabled(false);
		}
		// Ориентировка угла а
		if ((getIntent().getStringExtra("var")).equals("d"))
		{
			// на Боковую сторону а
			sideA.requestFocus();
			// Mode "d": sides a and c plus angle A are inputs. Side b and angles B and C are
			// outputs.
			sideA.setFilters(Ft.mm(7));
			sideA.setOnClickListener(new CalcPaste(sideA, "mm"));
			sideA.addTextChangedListener(this);
			// на Боковую сторону c
			sideC.setFilters(Ft.mm(7));
			sideC.setOnClickListener(new CalcPaste(sideC, "mm"));
			sideC.addTextChangedListener(this);
			// на прилежащий угол a
			angleAField.setOnClickListener(new CalcPaste(angleAField, "m"));
			angleAField.addTextChangedListener(this);
			// запретить ввод данных
			sideB.setEnabled(false);
			angleBField.setEnabled(false);
			angleCField.setEnabled(false);

		}
		// Ориентировка угла b
		if ((getIntent().getStringExtra("var")).equals("e"))
		{
			// на Боковую сторону c
			sideC.requestFocus();
			// Mode "e": side c plus angles A and B are inputs. Sides a and b and angle C are
			// outputs.
			sideC.setFilters(Ft.mm(7));
			sideC.setOnClickListener(new CalcPaste(sideC, "mm"));
			sideC.addTextChangedListener(this);

			// на прилежащий угол a
			angleAField.setOnClickListener(new CalcPaste(angleAField, "m"));
			angleAField.addTextChangedListener(this);
			// на прилежащий угол b
			angleBField.setOnClickListener(new CalcPaste(angleBField, "m"));
			angleBField.addTextChangedListener(this);
			// запретить ввод данных
			sideA.setEnabled(false);
			sideB.setEnabled(false);

			angleCField.setEnabled(false);
		}

		// Ориентировка угла с
		if ((getIntent().getStringExtra("var")).equals("f"))
		{
			// на Боковую сторону а
			sideA.requestFocus();
			// Mode "f": side a plus angles A and C are inputs. Sides b and c and angle B are
			// outputs.
			sideA.setFilters(Ft.mm(7));
			sideA.setOnClickListener(new CalcPaste(sideA, "mm"));
			sideA.addTextChangedListener(this);
			// на прилежащий угол а
			angleAField.setOnClickListener(new CalcPaste(angleAField, "m"));
			angleAField.addTextChangedListener(this);
			// на прилежащий угол с
			angleCField.setOnClickListener(new CalcPaste(angleCField, "m"));
			angleCField.addTextChangedListener(this);
			// запретить ввод данных
			sideB.setEnabled(false);
			sideC.setEnabled(false);

			angleBField.setEnabled(false);
		}

		// Ориентировка угла b
		if ((getIntent().getStringExtra("var")).equals("g"))
		{
			// на Боковую сторону b
			sideB.requestFocus();
			// Mode "g": side b plus angles B and C are inputs. Sides a and c and angle A are
			// outputs.
			sideB.setFilters(Ft.mm(7));
			sideB.setOnClickListener(new CalcPaste(sideB, "mm"));
			sideB.addTextChangedListener(this);
			// на прилежащий угол b
			angleBField.setOnClickListener(new CalcPaste(angleBField, "m"));
			angleBField.addTextChangedListener(this);
			// на прилежащий угол c
			angleCField.setOnClickListener(new CalcPaste(angleCField, "m"));
			angleCField.addTextChangedListener(this);
			// запретить ввод данных
			sideA.setEnabled(false);
			sideC.setEnabled(false);

			angleAField.setEnabled(false);
		}

		// Форматирование чисел
		oneDigitFormat = NumberFormat.getInstance();
		oneDigitFormat.setMaximumFractionDigits(1);
		twoDigitFormat = NumberFormat.getInstance();
		twoDigitFormat.setMaximumFractionDigits(2);
		threeDigitFormat = NumberFormat.getInstance();
		threeDigitFormat.setMaximumFractionDigits(3);
	}

	/**
	 * The watcher only needs the finished text, so this method and onTextChanged do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs after each change to any watched input, so partial entries also trigger a full
		// recomputation.
		Res();
	}

	public void Res()
	{

		// Ориентировка стороны а
		if ((getIntent().getStringExtra("var")).equals("a"))
		{
			// Work starts only when all three inputs are non-empty. The non-short-circuit & still
			// evaluates each length() call, which has no side effects.
			if (sideA.length() != 0 & sideB.length() != 0 & sideC.length() != 0)
			{
				sideLengthA = Ftr.getF(sideA);
				sideLengthB = Ftr.getF(sideB);
				sideLengthC = Ftr.getF(sideC);

				// Вычисляется угол напротив стороны А в градусах
				double AA = (Math.pow(sideLengthA, 2) + Math.pow(sideLengthC, 2) - Math
						.pow(sideLengthB, 2))
						/ (2 * sideLengthA * sideLengthC);
				// AA is the law-of-cosines cosine for the angle between sides a and c, with b
				// opposite it. For sides 3, 4, 5 it is (9+25−16)/30 = 0.6, so angleA ≈ 53.13°.
				angleA = (float) Math.toDegrees(Math.acos(AA));

				// Вычисляется угол напротив стороны B в градусах
				double BB = (Math.pow(sideLengthB, 2) + Math.pow(sideLengthC, 2) - Math
						.pow(sideLengthA, 2))
						/ (2 * sideLengthB * sideLengthC);
				// BB is the cosine for the angle between sides b and c, with a opposite it. For
				// sides 3, 4, 5 it is (16+25−9)/40 = 0.8, so angleB ≈ 36.87°, and angleC below
				// becomes 90.
				angleB = (float) Math.toDegrees(Math.acos(BB));

				// Вычисляется угол напротив стороны C в градусах
				angleC = 180 - angleA - angleB;

				// Sides that cannot close, such as 1, 1, 5, push the cosine outside [−1, 1]: here
				// AA = (1+25−1)/10 = 2.5. acos then gives NaN, and that field is left empty
				// instead of showing "NaN".
				angleAField.setText(Float.valueOf(angleA).isNaN() ? ""
						: twoDigitFormat.format(angleA));
				angleBField.setText(Float.valueOf(angleB).isNaN() ? ""
						: twoDigitFormat.format(angleB));
				angleCField.setText(Float.valueOf(angleC).isNaN() ? ""
						: twoDigitFormat.format(angleC));
				// Only angleA is tested. The return skips the area block, so the error text stays
				// visible until a later edit overwrites it.
				if (Float.valueOf(angleA).isNaN())
				{
					result.setText(R.string.error_triangle);
					return;
				}
			}
			else
			{
				// Zeroing side a makes Heron's product p²·(−(c−b)²/4), which is never positive.
				// The area becomes NaN or 0, so the result line is cleared at the end.
				sideLengthA = 0;
				angleAField.setText("");
				angleBField.setText("");
				angleCField.setText("");
			}
		}
		// Ориентировка стороны b
		if ((getIntent().getStringExtra("var")).equals("b"))
		{
			if (sideA.length() != 0 & sideB.length() != 0 & angleCField.length() != 0)
			{
				sideLengthA = Ftr.getF(sideA);
				sideLengthB = Ftr.getF(sideB);
				angleC = Ftr.getF(angleCField);
				// Angle C lies between sides a and b, so a value of 180 or more can't form a
				// triangle. The outputs are cleared and the error is shown.
				if (angleC >= 180)
				{
					sideC.setText("");
					angleBField.setText("");
					angleAField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{

					// Вычисляется сторона С (теорема косинусов)
					sideLengthC = (float) Math.sqrt(Math.pow(sideLengthA, 2)
							+ Math.pow(sideLengthB, 2) - 2 * sideLengthA
							* sideLengthB * Math.cos(Math.toRadians(angleC)));
					// Вычисляется второй угол треугольника
					double BB = (Math.pow(sideLengthB, 2) + Math.pow(sideLengthC, 2) - Math
							.pow(sideLengthA, 2))
							/ (2 * sideLengthB * sideLengthC);
					// Example: a = 3, b = 4, C = 90 gives c = √(9+16−0) = 5. BB = (16+25−9)/40 =
					// 0.8, so B ≈ 36.87° and A = 180 − 90 − 36.87 = 53.13°.
					angleB = (float) Math.toDegrees(Math.acos(BB));
					// Вычисляется третий угол треугольника
					angleA = 180 - angleC - angleB;

					// In this mode the side is shown with one decimal and the angles with two.
					// Modes c, d and e–g show angles with one decimal.
					sideC.setText(oneDigitFormat.format(sideLengthC));
					angleBField.setText(twoDigitFormat.format(angleB));
					angleAField.setText(twoDigitFormat.format(angleA));
				}

			}
			else
			{
				// Same zeroing as in mode a. The old values of b and c still make Heron's product
				// non-positive, so the result is cleared.
				sideLengthA = 0;
				sideC.setText("");
				angleBField.setText("");
				angleAField.setText("");
			}
		}

		// Ориентировка стороны с
		if ((getIntent().getStringExtra("var")).equals("c"))
		{
			// Mirrors mode b with sides b and c and the angle B between them. Side a is found by
			// the law of cosines.
			if (sideB.length() != 0 & sideC.length() != 0 & angleBField.length() != 0)
			{
				sideLengthB = Ftr.getF(sideB);
				sideLengthC = Ftr.getF(sideC);
				angleB = Ftr.getF(angleBField);
				if (angleB >= 180)
				{
					sideA.setText("");
					angleAField.setText("");
					angleCField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{

					// Вычисляется сторона А (теорема косинусов)
					sideLengthA = (float) Math.sqrt(Math.pow(sideLengthC, 2)
							+ Math.pow(sideLengthB, 2) - 2 * sideLengthC
							* sideLengthB * Math.cos(Math.toRadians(angleB)));
					// Вычисляется второй угол треугольника
					double AA = (Math.pow(sideLengthA, 2) + Math.pow(sideLengthC, 2) - Math
							.pow(sideLengthB, 2))
							/ (2 * sideLengthA * sideLengthC);
					// AA is the cosine for the angle between sides a and c, opposite b. Angle C
					// then follows from the 180° angle sum.
					angleA = (float) Math.toDegrees(Math.acos(AA));
					// Вычисляется третий угол треугольника
					angleC = 180 - angleA - angleB;
					sideA.setText(oneDigitFormat.format(sideLengthA));
					angleAField.setText(oneDigitFormat.format(angleA));
					angleCField.setText(oneDigitFormat.format(angleC));
				}

			}
			else
			{
				sideLengthB = 0;
				sideA.setText("");
				angleAField.setText("");
				angleCField.setText("");
			}
		}

		// Ориентировка угла a
		if ((getIntent().getStringExtra("var")).equals("d"))
		{
			// Mirrors mode b with sides a and c and the angle A between them. Side b is found by
			// the law of cosines.
			if (sideA.length() != 0 & sideC.length() != 0 & angleAField.length() != 0)
			{
				sideLengthA = Ftr.getF(sideA);
				sideLengthC = Ftr.getF(sideC);
				angleA = Ftr.getF(angleAField);
				if (angleA >= 180)
				{
					sideB.setText("");
					angleBField.setText("");
					angleCField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{
					// Вычисляется сторона В (теорема косинусов)
					sideLengthB = (float) Math.sqrt(Math.pow(sideLengthC, 2)
							+ Math.pow(sideLengthA, 2) - 2 * sideLengthC
							* sideLengthA * Math.cos(Math.toRadians(angleA)));
					// Вычисляется второй угол треугольника
					double BB = (Math.pow(sideLengthB, 2) + Math.pow(sideLengthC, 2) - Math
							.pow(sideLengthA, 2))
							/ (2 * sideLengthB * sideLengthC);
					// BB is the cosine for the angle between sides b and c, opposite a, computed
					// from the new side b.
					angleB = (float) Math.toDegrees(Math.acos(BB));
					// Вычисляется третий угол треугольника
					angleC = 180 - angleA - angleB;
					sideB.setText(oneDigitFormat.format(sideLengthB));
					angleBField.setText(oneDigitFormat.format(angleB));
					angleCField.setText(oneDigitFormat.format(angleC));
				}

			}

			else
			{
				sideLengthA = 0;
				sideB.setText("");
				angleBField.setText("");
				angleCField.setText("");
			}
		}

		// Ориентировка угла b
		if ((getIntent().getStringExtra("var")).equals("e"))
		{
			// Mode "e" takes two angles and the side c.
			if (angleAField.length() != 0 & angleBField.length() != 0
					& sideC.length() != 0)
			{
				angleA = Ftr.getF(angleAField);
				angleB = Ftr.getF(angleBField);
				sideLengthC = Ftr.getF(sideC);

				// Angle C is derived before the check below. It is used only if the check passes.
				angleC = 180 - angleA - angleB;

				// Each angle alone and their sum must stay below 180 so that C is positive. Any
				// failure clears the outputs, shows the error and returns.
				if (angleA >= 180 | angleB >= 180 | angleA + angleB >= 180)
				{
					sideA.setText("");
					sideB.setText("");
					angleCField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{
					// Вычисляется сторона А
					sideLengthA = (float) (sideLengthC * (Math.sin(Math
							.toRadians(angleA)) / (Math.sin(Math
							.toRadians(angleC)))));

					// Вычисляется сторона B
					sideLengthB = (float) (sideLengthC * (Math.sin(Math
							.toRadians(angleB)) / (Math.sin(Math
							.toRadians(angleC)))));

					// By the law of sines, a = c·sin A / sin C. For A = 30, B = 60, c = 10, C = 90
					// gives a = 5 and b = 10·0.866 ≈ 8.7 at one decimal.
					sideA.setText(oneDigitFormat.format(sideLengthA));
					sideB.setText(oneDigitFormat.format(sideLengthB));

					angleCField.setText(oneDigitFormat.format(angleC));
				}

			}
			else
			{
				sideLengthC = 0;
				sideA.setText("");
				sideB.setText("");
				angleCField.setText("");
			}
		}

		// Ориентировка угла с
		if ((getIntent().getStringExtra("var")).equals("f"))
		{
			// Mode "f" takes angles A and C and the side a. Sides b and c are scaled by sin/sin A.
			if (angleAField.length() != 0 & angleCField.length() != 0
					& sideA.length() != 0)
			{
				angleA = Ftr.getF(angleAField);
				angleC = Ftr.getF(angleCField);
				sideLengthA = Ftr.getF(sideA);

				// The same rule as mode e: each angle and their sum must stay below 180, here for
				// A and C.
				if (angleA >= 180 | angleC >= 180 | angleA + angleC >= 180)
				{
					sideB.setText("");
					sideC.setText("");
					angleBField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{
					angleB = 180 - angleA - angleC;

					// Вычисляется сторона В
					sideLengthB = (float) (sideLengthA * (Math.sin(Math
							.toRadians(angleB)) / (Math.sin(Math
							.toRadians(angleA)))));

					// Вычисляется сторона с
					sideLengthC = (float) (sideLengthA * (Math.sin(Math
							.toRadians(angleC)) / (Math.sin(Math
							.toRadians(angleA)))));

					// Example: A = 30, C = 90, a = 5 gives B = 60, b = 5·0.866/0.5 ≈ 8.7, and c =
					// 5·1/0.5 = 10.
					sideB.setText(oneDigitFormat.format(sideLengthB));
					sideC.setText(oneDigitFormat.format(sideLengthC));
					angleBField.setText(oneDigitFormat.format(angleB));
				}

			}
			else
			{
				sideLengthA = 0;
				sideB.setText("");
				sideC.setText("");
				angleBField.setText("");
			}
		}

		// Ориентировка угла b
		if ((getIntent().getStringExtra("var")).equals("g"))
		{
			// Mode "g" takes angles B and C and the side b. Sides a and c are scaled by sin/sin B.
			if (angleBField.length() != 0 & angleCField.length() != 0
					& sideB.length() != 0)
			{
				angleB = Ftr.getF(angleBField);
				angleC = Ftr.getF(angleCField);
				sideLengthB = Ftr.getF(sideB);

				if (angleC >= 180 | angleB >= 180 | angleC + angleB >= 180)
				{
					sideA.setText("");
					sideC.setText("");
					angleAField.setText("");
					result.setText(R.string.error_triangle);
					return;
				}
				else
				{
					// The third angle comes from the 180° sum. It is positive because of the check
					// above.
					angleA = 180 - angleB - angleC;

					// Вычисляется сторона А
					sideLengthA = (float) (sideLengthB * (Math.sin(Math
							.toRadians(angleA)) / (Math.sin(Math
							.toRadians(angleB)))));

					// Вычисляется сторона с
					sideLengthC = (float) (sideLengthB * (Math.sin(Math
							.toRadians(angleC)) / (Math.sin(Math
							.toRadians(angleB)))));

					sideA.setText(oneDigitFormat.format(sideLengthA));
					sideC.setText(oneDigitFormat.format(sideLengthC));

					angleAField.setText(oneDigitFormat.format(angleA));
				}

			}
			else
			{
				sideLengthB = 0;
				sideA.setText("");
				sideC.setText("");
				angleAField.setText("");
			}
		}

		// Heron's formula with semiperimeter p. The area is divided by 1,000,000. Example: sides
		// 3000, 4000, 5000 give p = 6000 and sqrt(6000·3000·2000·1000) = 6,000,000, so the area
		// shown is 6. The perimeter is the sum divided by 1000, in metres: 12 for those sides.
		perimeter = (sideLengthA + sideLengthB + sideLengthC) / 1000;
		// p is the semiperimeter used by Heron's formula in the next statement.
		float p = (sideLengthA + sideLengthB + sideLengthC) / 2;
		area = (float) Math.pow(p * (p - sideLengthA) * (p - sideLengthB)
				* (p - sideLengthC), 0.5) / 1000000;
		// A NaN or zero area clears the result line. That covers the cleared-input branches above
		// and degenerate sides, where one side equals the sum of the other two.
		if (!Float.valueOf(area).isNaN() && area != 0)
			if (area < 0.01 && angleA > 0 && angleB > 0 && angleC > 0)
			{
				// An area below 0.01 m² gets three decimals, so 0.006 shows as 0.006 instead of
				// rounding to 0.01. This applies only when all three angles are positive.
				result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
						getString(R.string.square),
						threeDigitFormat.format(area), getString(R.string.unit_html_m2))));
				result.append("\n");
				result.append(ViewUtils.fromHtml(String.format("%s: %s %s",
						getString(R.string.perimetr),
						twoDigitFormat.format(perimeter),
						getString(R.string.unit_m_))));
			}
			else
			{
				// Larger areas, or any case with a non-positive angle, use two decimals. The
				// perimeter always uses two.
				result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
						getString(R.string.square),
						twoDigitFormat.format(area),
						getString(R.string.unit_html_m2))));
				result.append("\n");
				result.append(ViewUtils.fromHtml(String.format("%s: %s %s",
						getString(R.string.perimetr),
						twoDigitFormat.format(perimeter),
						getString(R.string.unit_m_))));
			}
		else
			result.setText("");
	}

	// ************************************************************************
	//
	// ACTION_BAR
	//
	// ************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fin_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.pref:
				// Opens the preferences screen. The triangle state stays in this activity
				// underneath it.
				startActivity(new Intent(this, MyPreferenceActivity.class));
				break;
			case R.id.help:
				Intent help;
				// Help receives the angle help text under "text" and a drawable id under "scr".
				help = new Intent(this, Help.class);
				help.putExtra("text", getString(R.string.angle_help));
				help.putExtra("scr", R.drawable.angle_h);
				startActivity(help);
				break;
			case R.id.calc:
				// A CalcVar is constructed with this activity and not stored.
				new CalcVar(this);
				break;
		}
		// Returns false for every item, including the three handled above.
		return false;
	}
}
