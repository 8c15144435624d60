package com.dorlevio.unfilmpourcesoir.retrofit.allocine.response;

/**
 * The feed of an AlloCiné movie list. Nothing reads its content.
 */
public class AllocineMovieListResponse {
}
