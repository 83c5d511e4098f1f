/*
 * Builds a ListView of the activity's song titles as the dialog's whole content. A pick asks the
 * activity's bound MusicService to play that row index and closes the dialog. Row positions are
 * used as indexes into the application's song list inside play(), so activity.songList must hold
 * the same songs in the same order.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.model.Song;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen.MainActivity;

import java.util.ArrayList;

/* The song list: a pick plays that song. */
public class PlaylistDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    private final MainActivity activity;

    public PlaylistDialog(MainActivity activity, int tab) {
        super(activity, R.style.dialog);
        this.activity = activity;
        // Titles are copied once here, so songs added later appear only in a newly built dialog.
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : activity.songList) {
            titles.add(song.getTitle());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setOnDismissListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // musicService must already be bound when a row is picked.
        activity.musicService.play(position);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, including back and taps outside, so the dark background is
        // cleared however the dialog closes.
        activity.setDarkBgVisible(false);
    }
}
