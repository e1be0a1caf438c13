package com.garbetra.tenyearschallenge.allads;

import com.garbetra.tenyearschallenge.saiadds.AdItem;

import java.util.ArrayList;

/**
 * The ads the back flows may show: those downloaded on an earlier start, and those just fetched.
 */
public class AdCache {

    public static ArrayList<AdItem> storedAds = new ArrayList<>();

    public static ArrayList<AdItem> uninstalledAds = new ArrayList<>();
}
