// Part of the Baidu Map SDK stand-in (the SDK is not served here). Not an SDK class: the place
// list that the location, geocoding, POI and route stand-ins answer from, read from places.txt
// beside this file on the class path.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlaceData {
    public static final class Place {
        public final String name, province, city, district, street, address, businessCircle;
        public final LatLng location;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            street = f[4];
            address = f[5];
            businessCircle = f[6];
            location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
        }

        /** The full address as a geocoder writes it, e.g. 重庆市渝中区民族路177号. */
        public String fullAddress() {
            return city + address;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = fullAddress();
            info.city = city;
            info.location = location;
            return info;
        }
    }

    private static List<Place> places;

    private PlaceData() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = PlaceData.class.getResourceAsStream("places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("places.txt is missing from the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    list.add(new Place(line.split("\\|")));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** "重庆" and "重庆市" are one city; an empty city matches every city. */
    public static boolean inCity(Place place, String city) {
        String wanted = normalizeCity(city);
        return wanted.isEmpty() || normalizeCity(place.city).equals(wanted) || normalizeCity(place.province).equals(wanted);
    }

    private static String normalizeCity(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /**
     * The places of a city whose name, address, district or business circle contains the keyword,
     * or whose name the keyword contains. Exact name matches come first, then name matches.
     */
    public static List<Place> find(String city, String keyword) {
        List<Place> exact = new ArrayList<>(), byName = new ArrayList<>(), other = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return other;
        }
        for (Place p : all()) {
            if (!inCity(p, city)) {
                continue;
            }
            String name = p.name.toLowerCase(Locale.ROOT);
            if (name.equals(key) || p.fullAddress().equals(keyword.trim())) {
                exact.add(p);
            } else if (name.contains(key) || key.contains(name)) {
                byName.add(p);
            } else if (p.address.contains(key) || p.district.contains(key) || p.businessCircle.contains(key)
                    || p.street.contains(key)) {
                other.add(p);
            }
        }
        exact.addAll(byName);
        exact.addAll(other);
        return exact;
    }

    public static Place nearest(LatLng point) {
        Place best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Place p : all()) {
            int d = distance(point, p.location);
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The places within radius metres, nearest first. */
    public static List<Place> near(LatLng point, int radius) {
        List<Place> list = new ArrayList<>();
        for (Place p : all()) {
            if (distance(point, p.location) <= radius) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> Integer.compare(distance(point, a.location), distance(point, b.location)));
        return list;
    }

    /** Great-circle distance in metres. */
    public static int distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
