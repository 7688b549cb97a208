/*
 * Shows one estimate in a two-page pager and keeps a stack of folder paths for the second page.
 * The stack starts with the estimate's folder, built from the storage root, the app's estimate
 * path and the estimate name read through DBSmeta. changeDirectory pushes a folder, and Back pops
 * one while page 1 is shown. Each change calls notifyDataSetChanged, and getItemPosition answers
 * POSITION_NONE for the folder fragment, so the adapter replaces it with a list of the stack's
 * top. The stack outlives recreation through the saved-state bundle.
 */
package ru.obvador.foreman.smeta.details;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Pager of the estimate "name_id": page 0 edits its details (FirstFragment), page 1 lists the files
 * of its folder (DirectoryListF). A folder opened in the list takes page 1 over; Back returns to
 * the folder before it.
 */
public class DetailsPager extends BaseActivity {
    /**
     * Falls back to 0 when the extra is absent.
     */
    long name_id;
    ViewPager mViewPager;
    /**
     * The last path is the folder on screen, and the first is the estimate's root folder.
     */
    ArrayList<String> directories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_menu);
        name_id = getIntent().getLongExtra("name_id", 0);
        if (savedInstanceState != null) {
            // The restored stack replaces the fresh one, so the estimate name is only read from
            // the database on first creation.
            directories = savedInstanceState.getStringArrayList("directories");
        } else {
            DBSmeta db = new DBSmeta(this);
            // The three parts are joined with no separator added here, so any slash must already
            // be in them.
            directories.add(FileUtil.Storage() + getString(R.string.app_path_est) + db.selectName(name_id).getName());
            db.close();
        }
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Page 1 always lists the top of the stack, whatever depth was reached.
                return position == 0 ? FirstFragment.newInstance(name_id)
                        : DirectoryListF.newInstance(directories.get(directories.size() - 1));
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // The folder page is rebuilt whenever the folder changes.
                return object instanceof DirectoryListF ? POSITION_NONE : POSITION_UNCHANGED;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.details : R.string.details_files);
            }
        });
    }

    /**
     * After the push, notifyDataSetChanged makes the adapter drop the old folder fragment and call
     * getItem for the new top.
     */
    public void changeDirectory(String directory) {
        directories.add(directory);
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void onSectionAttached(String directory) {
        // Shows only the last path segment, for example "…/House/plans" gives "plans".
        setTitle(new File(directory).getName());
    }

    @Override
    public void onBackPressed() {
        // Pops only on page 1 and above the root, for example a stack of root and root/a goes back
        // to root alone. On page 0, or at the root, the normal Back handling runs.
        if (mViewPager.getCurrentItem() == 1 && directories.size() > 1) {
            directories.remove(directories.size() - 1);
            mViewPager.getAdapter().notifyDataSetChanged();
        } else super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("directories", directories);
    }
}
