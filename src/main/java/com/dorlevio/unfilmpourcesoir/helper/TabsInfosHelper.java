/*
 * Builds the tab row for a title's detail screen and maps a tab label to a pair of integers.
 * loadTabs adds only the tabs whose data exists, in a fixed order. getAdapterPosForTab compares
 * its label against the same localized strings, read through the application context, so both
 * methods must use matching string resources.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.model.Movie;

public class TabsInfosHelper
{
    public static void loadTabs(TabLayout tabLayout, Movie movie) {
        if (tabLayout != null && movie != null) {
            tabLayout.addTab(tabLayout.newTab().setText(Application.getInstance().getContext().getString(R.string.infos_tab_info_score)));

            if(movie.isSeries()){
                tabLayout.addTab(tabLayout.newTab().setText(Application.getInstance().getContext().getString(R.string.infos_tab_seasons)));
            }

            // A series gets an actors tab even when its cast list is empty or null.
            if((movie.getCasts() != null && movie.getCasts().size() > 0) || movie.isSeries()){
                tabLayout.addTab(tabLayout.newTab().setText(Application.getInstance().getContext().getString(R.string.infos_tab_actors)));
            }

            if(movie.getVideos() != null && movie.getVideos().size() > 0) {
                tabLayout.addTab(tabLayout.newTab().setText(Application.getInstance().getContext().getString(R.string.infos_tab_trailers)));
            }

            if(movie.getRecommendations() != null && movie.getRecommendations().size() > 0) {
                tabLayout.addTab(tabLayout.newTab().setText(Application.getInstance().getContext().getString(movie.isSeries() ? R.string.recommanded_series : R.string.recommanded_movie)));
            }

            // Flipping the whole strip and then flipping each tab view back mirrors the strip's
            // own drawing while the labels stay upright. The casts below assume two levels of
            // LinearLayout children; any other type throws ClassCastException.
            tabLayout.setRotationX(180f);

            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(i);
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    LinearLayout tabView = (LinearLayout) linearLayout.getChildAt(j);
                    tabView.setRotationX(180f);
                }
            }
        }
    }

    public static int[] getAdapterPosForTab(Movie movie, String tabName){
        return getAdapterPosForTab(movie, tabName, 0);
    }

    public static int[] getAdapterPosForTab(Movie movie, String tabName, int seasonNumber){
        // Element 0 is always 2, and tabName must be non-null.
        int[] returnIntArray = {2, 2};

        int startValue = 2;

        if(tabName.equals(Application.getInstance().getContext().getString(R.string.infos_tab_info_score))){
            startValue = 2; //All have allways Info Score Tab
        }

        else if(tabName.equals(Application.getInstance().getContext().getString(R.string.infos_tab_actors))){
            // Counting even indices gives 1 + ceil(n/2): five actors hit indices 0, 2 and 4,
            // giving 4.
            if(movie.getCasts() != null && movie.getCasts().size() > 0){
                startValue = 1;
                for(int i=0; i < movie.getCasts().size(); i++){
                    if(i % 2 == 0){
                        startValue += 1;
                    }
                }
            }
            else{
                startValue = 2; //No Actors
            }
        }
        else if(tabName.equals(Application.getInstance().getContext().getString(R.string.infos_tab_trailers))
                && movie.getVideos() != null && movie.getVideos().size() > 0){
            // Three trailers give 4. A trailers label with no videos falls through to the later
            // branches.
            startValue = movie.getVideos().size() + 1;
        }
        else if(tabName.equals(Application.getInstance().getContext().getString(movie.isSeries() ? R.string.recommanded_series : R.string.recommanded_movie))
                && movie.getRecommendations() != null && movie.getRecommendations().size() > 0) {
            // The label compared here depends on isSeries, and the count works as in the actors
            // branch.
            startValue = 1;
            for(int i=0; i < movie.getRecommendations().size(); i++){
                if(i % 2 == 0){
                    startValue += 1;
                }
            }
        }
        else if(movie.isSeries()){

            // Any other label on a series, the seasons tab included, lands here. seasonNumber must
            // index an existing season. Ten episodes give 12; with no seasons or no episodes the
            // value stays 2.
            if(movie.getSeasons() != null && movie.getSeasons().size() > 0){
                if(movie.getSeasons().get(seasonNumber).getEpisodes() != null && movie.getSeasons().get(seasonNumber).getEpisodes().size() > 0){
                    startValue = movie.getSeasons().get(seasonNumber).getEpisodes().size() + 1 + 1;
                }
            }
        }
        else{
            // Reached by a non-series whose label matched nothing above, or whose trailers or
            // recommendations are empty.
            startValue = 1;
        }

        returnIntArray[0] = 2;
        returnIntArray[1] = startValue;
        return returnIntArray;
    }
}
