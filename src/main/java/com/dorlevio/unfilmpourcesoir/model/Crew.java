package com.dorlevio.unfilmpourcesoir.model;

/**
 * A crew credit: the same shape as a cast credit plus the job ("Director", "Producer"...).
 */
public class Crew extends Cast {

    private String job;

    public Crew() { }

    public String getJob() { return job; }
    public void setJob(String job) { this.job = job; }
}
