// Stand-in for the AlloCiné library's movie model (library not served): only its statistics.
package com.github.florent37.allocineapi.model;

public class Movie {

    private Statistics statistics;

    public Statistics getStatistics() { return statistics; }
}
