// Stand-in for android-file-chooser's ChooserDialog (com.obsez.android.lib.filechooser is not
// served): a dialog listing the folders (and, unless dirOnly, the files) of a folder with their
// last-modified dates; a tap on a folder or ".." moves there; OK returns the folder shown, a tap on
// a file returns that file, to the chosen listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builder-style setters only store options; build() resolves the start folder (a file's parent),
 * puts a path label above a list view inside an AlertDialog and lists that folder, and show()
 * calls build() first when it has not yet run. list() fills entries and the adapter's names in the
 * same order, with ".." first when the parent is readable, so a tapped position maps straight back
 * to its File.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private int icon;
    private String startFile;
    private String dateFormat;
    private int titleRes;
    private int okRes = android.R.string.ok;
    private int cancelRes = android.R.string.cancel;
    private Result listener;

    private AlertDialog dialog;
    private File current;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /** An empty start shows the external storage folder. */
    public ChooserDialog withStartFile(String startFile) {
        this.startFile = startFile;
        return this;
    }

    public ChooserDialog withDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog build() {
        current = TextUtils.isEmpty(startFile) ? Environment.getExternalStorageDirectory() : new File(startFile);
        if (!current.isDirectory() && current.getParentFile() != null) {
            current = current.getParentFile();
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad / 2, pad, pad / 2);
        content.addView(pathView);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                list(file);
            } else {
                choose(file);
            }
        });
        content.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(okRes, (d, which) -> choose(current))
                .setNegativeButton(cancelRes, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        dialog = builder.create();
        list(current);
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return this;
    }

    private void choose(File file) {
        dialog.dismiss();
        if (listener != null) {
            listener.onChoosePath(file.getAbsolutePath(), file);
        }
    }

    private void list(File folder) {
        current = folder;
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = folder.getParentFile();
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            SimpleDateFormat format = TextUtils.isEmpty(dateFormat) ? null : new SimpleDateFormat(dateFormat, Locale.getDefault());
            for (File file : files) {
                if ((dirOnly && !file.isDirectory()) || (!allowHidden && file.isHidden())) {
                    continue;
                }
                entries.add(file);
                names.add(file.getName() + (file.isDirectory() ? "/" : "")
                        + (format == null ? "" : "    " + format.format(new Date(file.lastModified()))));
            }
        }
        pathView.setText(folder.getAbsolutePath());
        adapter.clear();
        adapter.addAll(names);
    }
}
