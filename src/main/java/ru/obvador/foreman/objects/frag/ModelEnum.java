/*
 * Pairs each of five fixed entries with a string resource used as a title and a layout resource;
 * both are read back through the getters, and the constructor takes the title first.
 */
package ru.obvador.foreman.objects.frag;

import ru.obvador.foreman.R;

public enum ModelEnum {
    ONE(R.string.smeta_folder, R.layout.name_list),
    TWO(R.string.calculation, R.layout.name_list),
    TREE(R.string.finance, R.layout.name_list),
    FOUR(R.string.notes, R.layout.name_list_recycler),
    FIVE(R.string.files, R.layout.fm_activity);

    private int mLayoutResId;
    private int mTitleResId;

    ModelEnum(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

}
