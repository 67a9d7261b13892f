/*
 * Wraps a provider object. a() takes a File from it and returns that file only when k_2.o0 applied
 * to its name equals "preferences_pb". Otherwise it throws IllegalStateException naming the file.
 */
package datastore.prefs;

import java.io.File;

import p8.i_2;

import t9.r_2;

import w8.k_2;

public final class PreferencesFile extends i_2 implements o8.a_2 {
    public final o8.a_2<File> fileProvider;

    @SuppressWarnings("unchecked")
    public PreferencesFile(o8.a_2<? extends File> fileProvider) {
        super(0);
        this.fileProvider = (o8.a_2<File>) fileProvider;
    }

    // Returns the provided file, accepting only the preferences_pb extension
    @Override
    public final Object a() {
        File file = (File) this.fileProvider.a();
        r_2.f(file, "<this>");
        String name = file.getName();
        r_2.e(name, "name");
        // Any other result, including an empty one, ends in the exception below; nothing falls
        // back to a default file.
        if (r_2.a(k_2.o0(name, ""), "preferences_pb")) {
            return file;
        }
        throw new IllegalStateException(("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb").toString());
    }
}
