package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Person;

/**
 * TMDB person details: the same fields as Person.
 */
public class TMDBPersonResponse extends Person {

    public Person toPerson() {
        return this;
    }
}
