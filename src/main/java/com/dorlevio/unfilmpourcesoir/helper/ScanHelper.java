package com.dorlevio.unfilmpourcesoir.helper;

public class ScanHelper {

    /**
     * "Movie (2019) - GRP" gives "Movie ", with the trailing space kept.
     */
    public static String sanitizeTitle(String textInput) {
        // Remove everything in parentheses
        String textInputReplaced = textInput.replaceAll("\\(.*?\\)", "");
        // split by release group
        String[] groupSplit = textInputReplaced.split(" - ");

        return groupSplit[0];
    }
}
