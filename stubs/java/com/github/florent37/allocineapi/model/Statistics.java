// Stand-in for the AlloCiné library's statistics model (library not served): the ratings and
// counts the app reads, null when AlloCiné gives none. User and press ratings are out of 5.
package com.github.florent37.allocineapi.model;

public class Statistics {

    private Double userRating;
    private Double pressRating;
    private Integer userRatingCount;
    private Integer userReviewCount;
    private Integer pressReviewCount;
    private Integer fanCount;
    private Integer wantToSeeCount;

    public Double getUserRating() { return userRating; }
    public void setUserRating(Double userRating) { this.userRating = userRating; }

    public Double getPressRating() { return pressRating; }

    public Integer getUserRatingCount() { return userRatingCount; }
    public void setUserRatingCount(Integer userRatingCount) { this.userRatingCount = userRatingCount; }

    public Integer getUserReviewCount() { return userReviewCount; }
    public Integer getPressReviewCount() { return pressReviewCount; }
    public Integer getFanCount() { return fanCount; }
    public Integer getWantToSeeCount() { return wantToSeeCount; }
}
