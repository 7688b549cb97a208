/*
 * Edits a TPrefsB settings object through a form. onCreate parses the incoming JSON into the json
 * field and binds every input view. On a fresh start it copies each stored value into its view:
 * numbers go through num, and choices become spinner positions. concrete keeps the two concrete
 * layouts in step with the checkbox, both after onCreate and after the framework restores view
 * state. ok reads every view back into that same json object in place and serializes it as the
 * result.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Settings of the brick fence. It receives the TPrefsB JSON under "json" and, on OK, returns the
 * edited JSON under the same key with RESULT_OK. Back returns nothing, so the caller keeps its
 * settings.
 */
public class FBPrefs extends BaseActivity {

    /**
     * Parsed once in onCreate and edited in place by ok, which serializes this same object as the
     * result.
     */
    TPrefsB json;
    /**
     * Number inputs; num writes their text and ok reads it back.
     */
    EditText profPrice, profLength, profWidth, profWr, pillarsPrice, jumpPrice, jumpLength,
            screwPrice, concretePrice, cemPrice, cemBag, sandPrice, sandBag,
            gravelPrice, gravelBag, jobPrice, brickPrice, brickHeight, brickL, brickW, brickH,
            socleH, socleW, baseWidth, baseHeight, baseDepth, baseSection, armPrice;
    /**
     * Choice inputs whose selected position is stored as it is, except jumpRows, whose position
     * maps to a row count.
     */
    Spinner profVar, pillarsVar, jumpVar, jumpRows, concreteMark, sandVar, gravelVar, brickVar,
            brickLaying;
    /**
     * concreteCheck decides which of layOwn and layReady is visible.
     */
    CheckBox concreteCheck, socleCheck;
    LinearLayout layReady, layOwn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence_prefs_b);
        setTitle(R.string.fence_prefs_b);
        // The caller must pass the settings JSON under "json"; every later fill and write goes
        // through this object.
        json = new Gson().fromJson(getIntent().getStringExtra("json"), TPrefsB.class);

        profVar = findViewById(R.id.prof_l_var_price);
        profPrice = findViewById(R.id.prof_l_price);
        profLength = findViewById(R.id.prof_l_length);
        profWidth = findViewById(R.id.prof_l_width);
        profWr = findViewById(R.id.prof_l_wr);
        pillarsVar = findViewById(R.id.pillars_var_price);
        pillarsPrice = findViewById(R.id.pillars_price);
        jumpVar = findViewById(R.id.jump_var_price);
        jumpPrice = findViewById(R.id.jump_price);
        jumpRows = findViewById(R.id.jump_rows);
        jumpLength = findViewById(R.id.jump_length);
        screwPrice = findViewById(R.id.screw_price);
        concreteCheck = findViewById(R.id.concrete_check);
        layReady = findViewById(R.id.lay_concrete_ready);
        layOwn = findViewById(R.id.lay_concrete_own);
        concretePrice = findViewById(R.id.concrete_price);
        concreteMark = findViewById(R.id.concrete_mark);
        cemPrice = findViewById(R.id.cem_price);
        cemBag = findViewById(R.id.cem_bag_weight);
        sandVar = findViewById(R.id.sand_var_price);
        sandPrice = findViewById(R.id.sand_price);
        sandBag = findViewById(R.id.sand_bag_weight);
        gravelVar = findViewById(R.id.gravel_var_price);
        gravelPrice = findViewById(R.id.gravel_price);
        gravelBag = findViewById(R.id.gravel_bag_weight);
        jobPrice = findViewById(R.id.job_price);
        brickVar = findViewById(R.id.brick_price_var);
        brickPrice = findViewById(R.id.brick_price);
        brickHeight = findViewById(R.id.brick_pillars_height);
        brickL = findViewById(R.id.brick_size_l);
        brickW = findViewById(R.id.brick_size_w);
        brickH = findViewById(R.id.brick_size_h);
        brickLaying = findViewById(R.id.brick_laying_var);
        socleCheck = findViewById(R.id.brick_socle_check);
        socleH = findViewById(R.id.brick_socle_h_row);
        socleW = findViewById(R.id.brick_socle_w_row);
        baseWidth = findViewById(R.id.base_width);
        baseHeight = findViewById(R.id.base_height);
        baseDepth = findViewById(R.id.base_pill_depth);
        baseSection = findViewById(R.id.base_pill_section);
        armPrice = findViewById(R.id.base_arm_price);

        // The fields are filled only on a fresh start; after recreation the views keep their own
        // state.
        if (savedInstanceState == null) {
            // Stored choice values are spinner positions, so they must lie within each spinner's
            // entries.
            profVar.setSelection(json.getProf_l_var_price());
            profPrice.setText(num(json.getProf_l_price()));
            profLength.setText(num(json.getProf_l_length()));
            profWidth.setText(num(json.getProf_l_width()));
            profWr.setText(num(json.getProf_l_wr()));
            pillarsVar.setSelection(json.getPillars_var_price());
            pillarsPrice.setText(num(json.getPillars_price()));
            jumpVar.setSelection(json.getJump_var_price());
            jumpPrice.setText(num(json.getJump_price()));
            // Two rows are position 0; any other stored value shows three, as FenceBrick counts.
            jumpRows.setSelection(json.getJump_rows() == 2 ? 0 : 1);
            jumpLength.setText(num(json.getJump_length()));
            screwPrice.setText(num(json.getScrew_price()));
            concreteCheck.setChecked(json.getConcrete_check());
            concretePrice.setText(num(json.getConcrete_price()));
            concreteMark.setSelection(json.getConcrete_mark());
            cemPrice.setText(num(json.getCem_price()));
            cemBag.setText(num(json.getCem_bag_weight()));
            sandVar.setSelection(json.getSand_var_price());
            sandPrice.setText(num(json.getSand_price()));
            sandBag.setText(num(json.getSand_bag_weight()));
            gravelVar.setSelection(json.getGravel_var_price());
            gravelPrice.setText(num(json.getGravel_price()));
            gravelBag.setText(num(json.getGravel_bag_weight()));
            jobPrice.setText(num(json.getJob_price()));
            brickVar.setSelection(json.getBrick_price_var());
            brickPrice.setText(num(json.getBrick_price()));
            brickHeight.setText(num(json.getBrick_pillars_height()));
            // The int sizes widen to double for num, which gives plain digits such as "250" that
            // Integer.parseInt in ok accepts; "250.0" would be rejected there.
            brickL.setText(num(json.getBrick_l()));
            brickW.setText(num(json.getBrick_w()));
            brickH.setText(num(json.getBrick_h()));
            brickLaying.setSelection(json.getBrick_laying_var());
            socleCheck.setChecked(json.getBrick_socle_check());
            socleH.setText(num(json.getBrick_socle_h_row()));
            socleW.setText(num(json.getBrick_socle_w_row()));
            baseWidth.setText(num(json.getBase_width()));
            baseHeight.setText(num(json.getBase_height()));
            baseDepth.setText(num(json.getBase_pill_depth()));
            baseSection.setText(num(json.getBase_pill_section()));
            armPrice.setText(num(json.getBase_arm_price()));
        }
        // Runs after the fill so the layouts match the checkbox state just set; the view argument
        // is not read, hence null.
        concrete(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The checkbox's restored state arrives after onCreate has already set visibility, so the
        // layouts are matched again here to the restored value.
        concrete(null);
    }

    /**
     * Own mixing (checked) shows the cement, sand and gravel rows, ready concrete its price.
     */
    public void concrete(View view) {
        // Both layouts are set on each call, so exactly one of the two is visible whatever the
        // previous state.
        layOwn.setVisibility(concreteCheck.isChecked() ? View.VISIBLE : View.GONE);
        layReady.setVisibility(concreteCheck.isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * An empty or unreadable field keeps the screen open with a message.
     */
    public void ok(View view) {
        // Fields are written into json one at a time in this order, so a failure part way leaves
        // the earlier ones already changed. They are returned only once all succeed, and a later
        // OK rewrites them all.
        try {
            json.setProf_l_var_price(profVar.getSelectedItemPosition());
            json.setProf_l_price(profPrice);
            json.setProf_l_length(profLength);
            json.setProf_l_width(profWidth);
            json.setProf_l_wr(profWr);
            json.setPillars_var_price(pillarsVar.getSelectedItemPosition());
            json.setPillars_price(pillarsPrice);
            json.setJump_var_price(jumpVar.getSelectedItemPosition());
            json.setJump_price(jumpPrice);
            // The inverse of the mapping in onCreate: position 0 stores 2 rows and position 1
            // stores 3.
            json.setJump_rows(jumpRows.getSelectedItemPosition() + 2);
            json.setJump_length(jumpLength);
            json.setScrew_price(screwPrice);
            json.setConcrete_check(concreteCheck.isChecked());
            json.setConcrete_price(concretePrice);
            json.setConcrete_mark(concreteMark.getSelectedItemPosition());
            json.setCem_price(cemPrice);
            json.setCem_bag_weight(cemBag);
            json.setSand_var_price(sandVar.getSelectedItemPosition());
            json.setSand_price(sandPrice);
            json.setSand_bag_weight(sandBag);
            json.setGravel_var_price(gravelVar.getSelectedItemPosition());
            json.setGravel_price(gravelPrice);
            json.setGravel_bag_weight(gravelBag);
            json.setJob_price(jobPrice);
            json.setBrick_price_var(brickVar.getSelectedItemPosition());
            json.setBrick_price(brickPrice);
            json.setBrick_pillars_height(brickHeight);
            // Brick sizes and plinth rows are whole numbers.
            json.setBrick_l(Integer.parseInt(brickL.getText().toString()));
            json.setBrick_w(Integer.parseInt(brickW.getText().toString()));
            json.setBrick_h(Integer.parseInt(brickH.getText().toString()));
            json.setBrick_laying_var(brickLaying.getSelectedItemPosition());
            json.setBrick_socle_check(socleCheck.isChecked());
            // Plinth rows are counts, so they also parse as whole numbers; a failure here still
            // leaves the brick sizes above already written.
            json.setBrick_socle_h_row(Integer.parseInt(socleH.getText().toString()));
            json.setBrick_socle_w_row(Integer.parseInt(socleW.getText().toString()));
            json.setBase_width(baseWidth);
            json.setBase_height(baseHeight);
            json.setBase_pill_depth(baseDepth);
            json.setBase_pill_section(baseSection);
            json.setBase_arm_price(armPrice);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught. The screen stays open with the typed values
            // still in place, and no result is set.
            ViewUtils.toastLong(this, R.string.error_no_value);
            return;
        }
        // setResult comes before finish so the caller receives RESULT_OK together with the edited
        // JSON.
        setResult(RESULT_OK, new Intent().putExtra("json", new Gson().toJson(json)));
        finish();
    }

    /**
     * Plain digits with a dot, as the setters parse them: 600.0 becomes "600", 0.03 stays "0.03".
     */
    static String num(double d) {
        // A whole value passes the rint test and is cast to long, dropping the ".0": 2000.0 gives
        // "2000". Any fraction fails the test and keeps Double's own text, so 2.5 gives "2.5".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
