/*
 * Lazily creates one shared holder for an API client built on a single OkHttpClient. The setter
 * replaces that client for every later caller.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import com.github.florent37.allocineapi.service.AllocineApi;

import okhttp3.OkHttpClient;

public class AllocineManager
{
    private static AllocineManager sInstance = null;
    /**
     * Field initializers run before the constructor body, so the client already exists when the
     * constructor passes it on.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
    private AllocineApi allocineApi;

    private AllocineManager(){
        setAllocineApi(new AllocineApi(okHttpClient));
    }

    public static AllocineManager getInstance(){
        if(sInstance == null){
            sInstance = new AllocineManager();
        }
        return sInstance;
    }

    public AllocineApi getAllocineApi(){return this.allocineApi;};
    public void setAllocineApi(AllocineApi allocineApi) {this.allocineApi = allocineApi;}

}
