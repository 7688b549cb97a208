/*
 * Scans the app's storage folder once, at construction, and moves each entry whose name contains
 * one of the localized calculation-type strings into the calculations subfolder, deleting the
 * source after a successful move. All work happens in the constructor: the first loop fills the
 * files list, and the second loop drains it through FileUtil.directoryMove. If the folder is
 * missing or unreadable, listFiles returns null; the resulting NullPointerException is reported to
 * Crashlytics instead of being thrown.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;

public class MoveFolders {
    
    /**
     * Holds only the outcome of the last move attempted, since each loop pass overwrites it; it
     * stays false when no entry matched.
     */
    boolean success;
    
    List<File> files = new ArrayList<>();
    
    public MoveFolders(Context ctx){
        File dir = new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/");
        try {
            // The checks are independent ifs, not else-ifs, so a name containing two of the
            // strings, for example both the tile and plinth names, is added twice and reaches the
            // move loop twice.
            for (File ch : dir.listFiles()) {
                if (ch.getName().contains(ctx.getString(R.string.square_room))) 
                    files.add(ch); 
                if (ch.getName().contains(ctx.getString(R.string.solution))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.concrete))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.foundation))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.brick))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.gyps_roof))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.gyps_wall))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.gyps_part))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.tile))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.wallpaper))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.ceiling))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.laminate))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.linoleum))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.plinth))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.panels))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.dry_floor))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.plank_balk))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.round_timbers))) 
                    files.add(ch);
                if (ch.getName().contains(ctx.getString(R.string.plaster_))) 
                    files.add(ch);
            }
            for (int i = 0; i < files.size();i++) {
                // The target keeps the entry's own name inside the fixed calculations subfolder;
                // because of &&, delete runs only after directoryMove returns true, so a failed
                // move leaves the source in place.
                success= FileUtil.directoryMove(files.get(i),
                                        new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/Расчёты/" + files.get(i).getName()))
                        && files.get(i).delete();
            }
        }catch (ArrayIndexOutOfBoundsException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (NullPointerException e){
            FirebaseCrashlytics.getInstance().recordException(e);
           
        }
    }
}
