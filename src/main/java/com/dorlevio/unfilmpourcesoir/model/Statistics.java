/*
 * Holds rating and count figures for a title. It implements Serializable, so instances can go
 * through Java serialization. Each of the three constructors fills a different subset of fields,
 * and the rest keep their Java defaults of 0 or 0.0.
 */
package com.dorlevio.unfilmpourcesoir.model;

import java.io.Serializable;

public class Statistics implements Serializable {
    private double userRating;
    private double pressRating;
    private int userRatingCount;
    private int pressReviewCount;
    private int fanCount;
    private int wantToSeeCount;

    /**
     * Only the user figures are set. pressRating, pressReviewCount, fanCount and wantToSeeCount
     * stay at zero.
     */
    public Statistics(double userRating, int userRatingCount) {
        this.userRating = userRating;
        this.userRatingCount = userRatingCount;
    }

    /**
     * Sets the user and press figures only. fanCount and wantToSeeCount stay 0.
     */
    public Statistics(double userRating, double pressRating, int userRatingCount, int pressReviewCount) {
        this.userRating = userRating;
        this.pressRating = pressRating;
        this.userRatingCount = userRatingCount;
        this.pressReviewCount = pressReviewCount;
    }

    /**
     * Copies all six figures from the allocineapi Statistics object. stats must be non-null,
     * because its getters are called directly.
     */
    public Statistics(com.github.florent37.allocineapi.model.Statistics stats) {
        this.userRating = stats.getUserRating();
        this.pressRating = stats.getPressRating();
        this.userRatingCount = stats.getUserRatingCount();
        this.pressReviewCount = stats.getPressReviewCount();
        this.fanCount = stats.getFanCount();
        this.wantToSeeCount = stats.getWantToSeeCount();
    }

    public double getUserRating() {
        return userRating;
    }

    public void setUserRating(double userRating) {
        this.userRating = userRating;
    }

    public double getPressRating() {
        return pressRating;
    }

    public void setPressRating(double pressRating) {
        this.pressRating = pressRating;
    }

    public int getUserRatingCount() {
        return userRatingCount;
    }

    public void setUserRatingCount(int userRatingCount) {
        this.userRatingCount = userRatingCount;
    }

    public int getPressReviewCount() {
        return pressReviewCount;
    }

    public void setPressReviewCount(int pressReviewCount) {
        this.pressReviewCount = pressReviewCount;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public int getWantToSeeCount() {
        return wantToSeeCount;
    }

    public void setWantToSeeCount(int wantToSeeCount) {
        this.wantToSeeCount = wantToSeeCount;
    }
}
