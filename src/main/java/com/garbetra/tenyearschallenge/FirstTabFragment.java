/*
 * Inflates the first tab and wires its two buttons. Each time the view is created, it asks for
 * write and read storage permission with code 141 if write is not yet granted. The camera button
 * sends an image capture intent through the host activity with request code 1. The landscape
 * button starts NewTest with a custom transition.
 */
package com.garbetra.tenyearschallenge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First tab: take a photo for the portrait editor, or open the landscape editor. Storage
 * permission is asked by the activity with code 141, which Main2Activity handles.
 */
public class FirstTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_tab, container, false);
        // Only write permission is checked, but the request asks for write and read together.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 141);
        }
        // Main2Activity starts the camera, so its onActivityResult receives the photo.
        view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app to handle image capture the tap does nothing, which avoids the
                // ActivityNotFoundException that startActivityForResult would throw.
                if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivityForResult(cameraIntent, 1);
                }
            }
        });
        view.findViewById(R.id.landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewTest.class));
                // The transition has to follow startActivity to apply to this change of screen.
                getActivity().overridePendingTransition(R.anim.start, R.anim.end);
            }
        });
        return view;
    }
}
