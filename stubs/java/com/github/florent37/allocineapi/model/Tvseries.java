// Stand-in for the AlloCiné library's series model (library not served): only its statistics.
package com.github.florent37.allocineapi.model;

public class Tvseries {

    private Statistics statistics;

    public Statistics getStatistics() { return statistics; }
}
