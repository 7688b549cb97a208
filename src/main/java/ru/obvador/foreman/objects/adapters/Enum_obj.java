/*
 * Lists four menu entries, each pairing a string resource id with a class, and turns them into
 * MDMenu items. Each title is the resolved string upper-cased in the default locale, and the items
 * follow declaration order.
 */
package ru.obvador.foreman.objects.adapters;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.finance.ListNameFin;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.notes.NoteList;
import ru.obvador.foreman.objects.ListMain;

public enum Enum_obj {

	est(R.string.smeta_folder, ListMain.class),
	calc(R.string.calculation, JournalName.class),
	fin(R.string.finance, ListNameFin.class),
	notes(R.string.notes, NoteList.class);

	int Name;
	Class menuClass;

	Enum_obj(int Menu_name, Class Class_name) {
		Name = Menu_name;
		menuClass = Class_name;
	}

	public int getName() {
		return Name;
	}

	public Class getCs() {
		return menuClass;
	}

    /**
     * Strings are resolved through the static ForemanApp.ctx, so that context has to be set before
     * this is called.
     */
    public static ArrayList<MDMenu> getArray() {
        ArrayList<MDMenu> added = new ArrayList<MDMenu>();
        for (Enum_obj enumValue : Enum_obj.values()) {
        	added.add(new MDMenu(ForemanApp.ctx.getString(enumValue.getName()).toUpperCase(Locale.getDefault()), enumValue.getCs()));
        }
        return added;
    }
	
}
