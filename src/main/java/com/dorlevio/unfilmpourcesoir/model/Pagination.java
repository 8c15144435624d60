/*
 * Holds the current page and the total number of pages of a paged result; both come from the
 * constructor, can be changed through the setters, and the class does not relate one to the other.
 */
package com.dorlevio.unfilmpourcesoir.model;

public class Pagination {

    private int currentPage;
    private int totalPages;

    public Pagination(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public int getCurrentPage() { return currentPage; }
    public void setCurrentPage(int currentPage) { this.currentPage = currentPage; }

    public int getTotalPages() { return totalPages; }
    public void setTotalPages(int totalPages) { this.totalPages = totalPages; }
}
