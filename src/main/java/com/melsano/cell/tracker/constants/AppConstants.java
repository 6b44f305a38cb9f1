/*
 * Holds fixed option tables for map types and location update intervals. Each names or labels
 * array is index-matched to its values array, so one chosen position reads both; for example, fast
 * index 7 is 300 seconds, labelled "5 minute".
 */
package com.melsano.cell.tracker.constants;

public class AppConstants {

    /**
     * Same length and order as mapTypeValues.
     */
    public static final String[] mapTypeNames = new String[]{"NORMAL", "SATELLITE", "TERRAIN", "HYBRID"};
    // map type ids, in the same order as mapTypeNames
    public static final int[] mapTypeValues = new int[]{1, 2, 3, 4};

    /**
     * Values are in seconds and index-matched to fastIntervalLabels, so both arrays need the same
     * length and order.
     */
    public static final int[] fastIntervalSeconds = new int[]
            {
                    3,
                    5,
                    10,
                    15,
                    20,
                    30,
                    60,
                    60 * 5
            };

    /**
     * Values are in seconds; slow index 7 is 3600, labelled "1 hour".
     */
    public static final int[] slowIntervalSeconds = new int[]
            {
                    10,
                    15,
                    20,
                    30,
                    60,
                    60 * 5,
                    60 * 10,
                    60 * 60
            };

    public static final String[] slowIntervalLabels = new String[]
            {
                    "10 sec",
                    "15 sec",
                    "20 sec",
                    "30 sec",
                    "1 minute",
                    "5 minute",
                    "10 minute",
                    "1 hour"
            };

    public static final String[] fastIntervalLabels = new String[]
            {
                    "3 sec",
                    "5 sec",
                    "10 sec",
                    "15 sec",
                    "20 sec",
                    "30 sec",
                    "1 minute",
                    "5 minute",
            };

    /**
     * Not final, so it can be reassigned at run time.
     */
    public static String siteUrlKey = "site_url";
}
