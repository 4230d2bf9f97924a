/*
 * Part of the AMap search stand-ins (not an SDK class): loads the small place list the stand-in
 * PoiSearch and DistrictSearch search, since there is no search server. The list is the file
 * stubs/com/amap/api/services/places.txt (read relative to the working directory, or from the
 * classpath as /com/amap/api/services/places.txt); one place a line:
 * city|district|name|address|latitude|longitude, lines starting with # ignored.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {

    private static final String FILE_PATH = "stubs/com/amap/api/services/places.txt";
    private static final String RESOURCE_PATH = "/com/amap/api/services/places.txt";

    /** One line of the list. */
    public static final class Place {
        public final String city;
        public final String district;
        public final String name;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String city, String district, String name, String address, double latitude, double longitude) {
            this.city = city;
            this.district = district;
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static List<Place> sPlaces;

    private PlaceList() {
    }

    /**
     * All places, read once. An unreadable or missing file gives an empty list.
     */
    public static synchronized List<Place> get() {
        if (sPlaces == null) {
            List<Place> places = new ArrayList<Place>();
            InputStream in = null;
            try {
                File file = new File(FILE_PATH);
                in = file.isFile() ? new FileInputStream(file) : PlaceList.class.getResourceAsStream(RESOURCE_PATH);
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Place place = parse(line);
                        if (place != null) {
                            places.add(place);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            sPlaces = Collections.unmodifiableList(places);
        }
        return sPlaces;
    }

    private static Place parse(String line) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#")) {
            return null;
        }
        String[] parts = line.split("\\|");
        if (parts.length < 6) {
            return null;
        }
        try {
            return new Place(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim(),
                    Double.parseDouble(parts[4].trim()), Double.parseDouble(parts[5].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whether a region name given in a query ("深圳" or "深圳市") names the region of a place
     * ("深圳市"): equal, or equal once the trailing 市/区/县 is dropped.
     */
    public static boolean sameRegion(String queried, String placeRegion) {
        if (queried == null || placeRegion == null) {
            return false;
        }
        String a = queried.trim();
        String b = placeRegion.trim();
        return a.length() > 0 && (a.equals(b) || stripSuffix(a).equals(stripSuffix(b)));
    }

    private static String stripSuffix(String name) {
        if (name.length() > 1 && (name.endsWith("市") || name.endsWith("区") || name.endsWith("县"))) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }
}
