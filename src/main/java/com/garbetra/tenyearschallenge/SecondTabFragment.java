/*
 * Collects the absolute paths of the .jpg files in each FOLDERS entry under external storage. It
 * lists them in a vertical RecyclerView through ImageAdapter, which also gets the screen's height
 * and width in pixels.
 */
package com.garbetra.tenyearschallenge;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Second tab, "my creations": the JPEGs that the editors saved.
 */
public class SecondTabFragment extends Fragment {

    /** The folders under external storage that the editors write to. */
    static final String[] FOLDERS = {"10 years challenge", "Cinema Photo Frames@f", "LoveLockets Photo Frames(pix)@"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_second_tab, container, false);
        ArrayList<String> paths = new ArrayList<>();
        for (String folder : FOLDERS) {
            File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
            // listFiles gives null for a folder that does not exist or cannot be read, such as one
            // nothing has been saved to yet; that folder adds nothing.
            if (files == null) {
                continue;
            }
            // Sorting by path keeps each folder's files in name order. Folders follow FOLDERS
            // order, so every file of the first folder comes before any file of the second.
            Arrays.sort(files);
            for (File file : files) {
                // The match is case-sensitive, so a name ending in .JPG or .png is left out.
                if (file.getName().endsWith(".jpg")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ImageAdapter(getActivity(), paths, paths.size(), paths, metrics.heightPixels, metrics.widthPixels));
        return recyclerView;
    }
}
