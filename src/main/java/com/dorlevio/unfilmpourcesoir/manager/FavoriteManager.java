/*
 * Keeps an in-memory cache of the logged-in user's favorite, watch-later, library and
 * episodes-seen entries, grouped by list kind, and mirrors each change to a Firestore collection
 * for that kind. Add, remove and updateSeen update the cache first and then send a set, merge,
 * update or delete to a document whose id joins the user id, item type and item id. Most writes
 * are fire-and-forget, while addWithSeasons and restoreFromDb report completion through an RxJava
 * Single. restoreFromDb reads the four collections one after another and fills the cache through
 * parseDoc. The query methods exists, get, getItem and manageCheckedShineButton read only the
 * cache.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FavoriteManager {

    /**
     * Created on the first getInstance call and then shared, so every caller reads and writes the
     * same cache.
     */
    private static FavoriteManager sInstance;
    /**
     * A TreeMap on an enum key iterates in declaration order: FAVORITE, WATCH_LATER, EPISODE_SEEN,
     * LIBRARY. A list is created the first time an entry of that kind is added or parsed, so a
     * missing key just means nothing has been cached yet. Lists are emptied by clear but their
     * keys are never removed.
     */
    Map<FAVORITE_MASTER_TYPE, List<FavorisWatchLater>> mMap = new TreeMap<>();


    private FavoriteManager() {

    }

    public static FavoriteManager getInstance() {
        if (sInstance == null) sInstance = new FavoriteManager();
        return sInstance;
    }

    /**
     * Does nothing unless a user is logged in. It sends a tracking event, then caches a new entry
     * with isSeen false, replacing any entry with the same id and type. The document id has the
     * form user_TYPE_id, so user u1 adding series 42 writes u1_SERIE_42. FAVORITE, WATCH_LATER and
     * LIBRARY map to their own collections, and any other kind maps to episodes_seen.
     */
    public void add(int id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType, String posterPath, String backdropPath, String title, String releaseDate) {

        if (SessionManager.getInstance().isLogged()) {
            TrackManager.getInstance().sendAddToFavWatchLib(String.valueOf(id), title, fType.toString(), mfType);
            FavorisWatchLater favoris = new FavorisWatchLater(fType, SessionManager.getInstance().getUserId(), String.valueOf(id), title, posterPath, backdropPath, releaseDate, false);
            // The list must exist before addOrReplace, which iterates and appends to it without a
            // null check.
            if (!mMap.containsKey(mfType)) mMap.put(mfType, new ArrayList<FavorisWatchLater>());

            addOrReplace(favoris, mMap.get(mfType));
            String idDoc = SessionManager.getInstance().getUserId() + "_" + fType.toString() + "_" + String.valueOf(id);
            // set without SetOptions.merge replaces the whole stored document, so fields written
            // earlier, such as seasons or isSeen, are lost. The result of the write is not
            // observed.
            FirebaseFirestore.getInstance().collection(mfType == FAVORITE_MASTER_TYPE.FAVORITE?
                    "favorite":
                    mfType == FAVORITE_MASTER_TYPE.WATCH_LATER?
                            "watch_later":
                            mfType == FAVORITE_MASTER_TYPE.LIBRARY? "library":"episodes_seen").document(String.valueOf(idDoc)).set(favoris.getMap());

        }

    }
    /**
     * The work runs at subscribe time, so nothing is written until the Single is subscribed, and
     * each subscription repeats the write. The Single emits true once Firestore confirms the
     * write. It emits an error if the write fails or no user is logged in.
     */
    public Single<Boolean> addWithSeasons(int id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType, String posterPath, String backdropPath, String title, String releaseDate, List<Integer> seasons) {

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                if (SessionManager.getInstance().isLogged()) {
                    TrackManager.getInstance().sendAddToFavWatchLib(String.valueOf(id), title, fType.toString(), mfType);
                    FavorisWatchLater favoris = new FavorisWatchLater(fType, SessionManager.getInstance().getUserId(), String.valueOf(id), title, posterPath, backdropPath, releaseDate, false);
                    // Seasons are attached only to a series in the library and are ignored for
                    // every other combination.
                    if (mfType == FAVORITE_MASTER_TYPE.LIBRARY && fType == FAVORITE_TYPE.SERIE && seasons != null)
                        favoris.setSeasons(seasons);
                    if (!mMap.containsKey(mfType)) mMap.put(mfType, new ArrayList<FavorisWatchLater>());
                    addOrReplace(favoris, mMap.get(mfType));


                    String idDoc = SessionManager.getInstance().getUserId() + "_" + fType.toString() + "_" + String.valueOf(id);
                    // With SetOptions.merge, the fields in getMap overwrite the stored ones and
                    // any other stored fields are kept. The Single completes only from these task
                    // listeners.
                    FirebaseFirestore.getInstance().collection(mfType == FAVORITE_MASTER_TYPE.FAVORITE?
                            "favorite":
                            mfType == FAVORITE_MASTER_TYPE.WATCH_LATER?
                                    "watch_later":
                                    mfType == FAVORITE_MASTER_TYPE.LIBRARY? "library":"episodes_seen").document(String.valueOf(idDoc)).set(favoris.getMap(), SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            emitter.onSuccess(true);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            emitter.onError(e);
                        }
                    });
                }
                else {
                    // When no user is logged in, the cache and Firestore are left untouched.
                    emitter.onError(new Exception("no logged"));
                }



            }
        });



    }
    /**
     * Works like add but sends no tracking event and writes with merge. The episode list is
     * attached only for EPISODE_SEEN on a series. The write result is not observed.
     */
    public void addWithEpisodes(int id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType, String posterPath, String backdropPath, String title, String releaseDate, List<String> episodes) {

        if (SessionManager.getInstance().isLogged()) {
            FavorisWatchLater favoris = new FavorisWatchLater(fType, SessionManager.getInstance().getUserId(), String.valueOf(id), title, posterPath, backdropPath, releaseDate, false);
            if (mfType == FAVORITE_MASTER_TYPE.EPISODE_SEEN && fType == FAVORITE_TYPE.SERIE && episodes != null)
                favoris.setEpisodes(episodes);
            if (!mMap.containsKey(mfType)) mMap.put(mfType, new ArrayList<FavorisWatchLater>());
            addOrReplace(favoris, mMap.get(mfType));


            String idDoc = SessionManager.getInstance().getUserId() + "_" + fType.toString() + "_" + String.valueOf(id);
            FirebaseFirestore.getInstance().collection(mfType == FAVORITE_MASTER_TYPE.FAVORITE?
                    "favorite":
                    mfType == FAVORITE_MASTER_TYPE.WATCH_LATER?
                            "watch_later":
                            mfType == FAVORITE_MASTER_TYPE.LIBRARY? "library":"episodes_seen").document(String.valueOf(idDoc)).set(favoris.getMap(), SetOptions.merge());
        }


    }
    /**
     * Matching is on tmdId and type. At most one entry is removed, and the new one is appended, so
     * a replaced item moves to the end of the list.
     */
    private void addOrReplace(FavorisWatchLater favoris, List<FavorisWatchLater> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTmdId().equals(favoris.getTmdId()) && items.get(i).getType() == favoris.getType()) {
                items.remove(i);
                break;
            }
        }
        items.add(favoris);
    }
    /**
     * The local entry is found by tmdId and fType, as the deleted document is keyed. The delete is
     * sent even when nothing was cached.
     */
    public void remove(int id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType) {

        if (SessionManager.getInstance().isLogged()) {
            // Matching on type as well as id keeps a movie and a series that share a numeric id
            // apart.
            int index = indexOf(String.valueOf(id), mfType, fType);
            if (index != -1)
                mMap.get(mfType).remove(index);

            String idDoc = SessionManager.getInstance().getUserId() + "_" + fType.toString() + "_" + String.valueOf(id);
            // Each of the four enum values has its own branch here, so the final empty-name branch
            // is reached by none of the current values.
            FirebaseFirestore.getInstance().collection(mfType == FAVORITE_MASTER_TYPE.FAVORITE?
                            "favorite":
                            mfType == FAVORITE_MASTER_TYPE.WATCH_LATER?
                                    "watch_later":
                                    mfType == FAVORITE_MASTER_TYPE.LIBRARY? "library":
                                            mfType == FAVORITE_MASTER_TYPE.EPISODE_SEEN? "episodes_seen"
                                                    :"")
                    .document(idDoc).delete();

        }


    }

    /**
     * Matches on id alone, so an entry of any type with this tmdId counts.
     */
    public boolean exists(String id, FAVORITE_MASTER_TYPE mfType) {
        return indexOf(id, mfType) != -1;
    }

    /**
     * Returns the position of the first entry in this kind whose tmdId equals id, whatever its
     * type. It returns -1 when the kind has no list or nothing matches.
     */
    private int indexOf(String id, FAVORITE_MASTER_TYPE mfType) {
        if (mMap.containsKey(mfType)) {
            int i = 0;
            for (FavorisWatchLater fav : mMap.get(mfType)) {
                if (fav.getTmdId().equals(id)) {
                    return i;
                }
                i++;
            }

        }
        return -1;
    }

    /**
     * Unlike the two-argument form, this one also requires the entry's type to match.
     */
    public boolean exists(String id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType) {
        return indexOf(id, mfType, fType) != -1;
    }

    /**
     * Same scan as the id-only indexOf, with the type compared by identity, which is exact for
     * enum constants.
     */
    private int indexOf(String id, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType) {
        if (mMap.containsKey(mfType)) {
            int i = 0;
            for (FavorisWatchLater fav : mMap.get(mfType)) {
                if (fav.getTmdId().equals(id) && fType == fav.getType())
                    return i;

                i++;
            }

        }
        return -1;
    }

    /**
     * The cached entry is updated in the given kind, but the Firestore write always targets the
     * watch_later collection, whatever mfType is. Firestore's update fails when the document does
     * not exist, and that outcome is not observed.
     */
    public void updateSeen(int id, boolean isSeen, FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType) {

        if (SessionManager.getInstance().isLogged()) {
            int index = indexOf(String.valueOf(id), mfType, fType);
            if (index != -1) {
                mMap.get(mfType).get(index).setSeen(isSeen);
            }

            Map<String, Object> map = new HashMap<>();
            // The key isSeen is the same field that parseDoc reads back on restore.
            map.put("isSeen", isSeen);
            String idDoc = SessionManager.getInstance().getUserId() + "_" + fType.toString() + "_" + String.valueOf(id);
            FirebaseFirestore.getInstance().collection("watch_later")
                    .document(idDoc).update(map);
        }

    }

    /**
     * Sets each non-null button from the cache alone, and null buttons are skipped. Favorite and
     * watch-later lookups match by id only. The library lookup also matches the type, SERIE or
     * MOVIE, taken from movie.isSeries().
     */
    public void manageCheckedShineButton(Movie movie, MyShineButton favButton, MyShineButton watchLaterButton, MyShineButton libraryButton) {
        if (favButton != null) {
            if (indexOf(String.valueOf(movie.getTmdbId()), FAVORITE_MASTER_TYPE.FAVORITE) != -1)
                favButton.setChecked(true, false);
            else favButton.setChecked(false, false);
        }
        if (libraryButton != null) {
            if (indexOf(String.valueOf(movie.getTmdbId()), FAVORITE_MASTER_TYPE.LIBRARY, movie.isSeries() ? FAVORITE_TYPE.SERIE : FAVORITE_TYPE.MOVIE) != -1)
                libraryButton.setChecked(true, false);
            else libraryButton.setChecked(false, false);
        }

        if (watchLaterButton != null) {
            int index = indexOf(String.valueOf(movie.getTmdbId()), FAVORITE_MASTER_TYPE.WATCH_LATER);
            if (index != -1) {
                // Uses the seen flag of the first watch-later entry with this id.
                watchLaterButton.setWatchLater(mMap.get(FAVORITE_MASTER_TYPE.WATCH_LATER).get(index).isSeen());
                watchLaterButton.setChecked(true, false);
            }
            else {
                watchLaterButton.setWatchLater(false);
                watchLaterButton.setChecked(false, false);
            }
        }


    }


    /**
     * Queries favorite, watch_later, library and episodes_seen in that order, each filtered by the
     * userId field. Each query starts only after the previous one succeeded. The first failure
     * emits an error and stops the chain, leaving the collections already read in the cache. The
     * cache is not cleared first and parseDoc appends without checking for duplicates, so entries
     * already cached stay, and a second run adds them again.
     */
    public Single<Boolean> restoreFromDb() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                if (SessionManager.getInstance().isLogged()) {
                    String userId = SessionManager.getInstance().getUserId();
                    FirebaseFirestore.getInstance().collection("favorite").whereEqualTo("userId", userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot doc: task.getResult().getDocuments()) {
                                    parseDoc(doc, FAVORITE_MASTER_TYPE.FAVORITE);

                                }

                                FirebaseFirestore.getInstance().collection("watch_later").whereEqualTo("userId", userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (task.isSuccessful()) {
                                            for (DocumentSnapshot doc: task.getResult().getDocuments()) {
                                                parseDoc(doc, FAVORITE_MASTER_TYPE.WATCH_LATER);

                                            }

                                            FirebaseFirestore.getInstance().collection("library").whereEqualTo("userId", userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        for (DocumentSnapshot doc: task.getResult().getDocuments()) {
                                                            parseDoc(doc, FAVORITE_MASTER_TYPE.LIBRARY);

                                                        }

                                                        FirebaseFirestore.getInstance().collection("episodes_seen").whereEqualTo("userId", userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                if (task.isSuccessful()) {
                                                                    for (DocumentSnapshot doc: task.getResult().getDocuments()) {
                                                                        parseDoc(doc, FAVORITE_MASTER_TYPE.EPISODE_SEEN);

                                                                    }

                                                                    // Success is emitted only after all four collections
                                                                    // have been parsed.
                                                                    emitter.onSuccess(true);
                                                                }
                                                                else {
                                                                    emitter.onError(new Exception("no data"));
                                                                }

                                                            }
                                                        });
                                                    }
                                                    else {
                                                        emitter.onError(new Exception("no data"));
                                                    }

                                                }
                                            });
                                        }
                                        else {
                                            emitter.onError(new Exception("no data"));
                                        }

                                    }
                                });
                            }
                            else {
                                emitter.onError(new Exception("no data"));
                            }

                        }
                    });
                }else {
                    // The logged-out case reports the same "no data" error as a failed query, so
                    // callers cannot tell the two apart.
                    emitter.onError(new Exception("no data"));
                }

            }
        });



    }
    /**
     * Builds an entry from the document's fields and appends it to the list for mfType. The userId
     * comes from the current session rather than from the document.
     */
    public void parseDoc(DocumentSnapshot doc, FAVORITE_MASTER_TYPE mfType) {
        String id = DocumentFSHelper.getStringField(doc.getData(), "tmdId");
        String title = DocumentFSHelper.getStringField(doc.getData(), "title");
        String releaseDate = DocumentFSHelper.getStringField(doc.getData(), "releaseDate");
        String posterPath = DocumentFSHelper.getStringField(doc.getData(), "posterPath");
        String backdropPath = DocumentFSHelper.getStringField(doc.getData(), "backdropPath");
        String type = DocumentFSHelper.getStringField(doc.getData(), "type");
        boolean isSeen = DocumentFSHelper.getBoolean(doc.getData(), "isSeen");

        // This initial value is always overwritten by the chain below. MOVIE and SERIE are matched
        // by exact string, and any other type string becomes ACTOR.
        FAVORITE_TYPE fType = FAVORITE_TYPE.MOVIE;
        if (type.equals("MOVIE")) fType = FAVORITE_TYPE.MOVIE;
        else if (type.equals("SERIE"))  fType = FAVORITE_TYPE.SERIE;
        else fType = FAVORITE_TYPE.ACTOR;


        FavorisWatchLater favoris = new FavorisWatchLater(fType, SessionManager.getInstance().getUserId(), id, title, posterPath, backdropPath, releaseDate, isSeen);
        if (mfType == FAVORITE_MASTER_TYPE.LIBRARY && fType == FAVORITE_TYPE.SERIE && doc.getData().get("seasons") != null) {
            // Firestore returns whole numbers as Long, so each season is read as Long and narrowed
            // with intValue.
            List<Long> seasons = (List<Long>) doc.getData().get("seasons");

            for (Long seasonNumber: seasons) {
                favoris.addSeason(seasonNumber.intValue());
            }
        }
        if (mfType == FAVORITE_MASTER_TYPE.EPISODE_SEEN && fType == FAVORITE_TYPE.SERIE && doc.getData().get("episodes_seen") != null) {
            // Episodes are stored under the field name episodes_seen, the same name as the
            // collection.
            List<String> episodes = (List<String>) doc.getData().get("episodes_seen");

            for (String episode: episodes) {
                favoris.addEpisode(episode);
            }
        }
        if (!mMap.containsKey(mfType)) {
            mMap.put(mfType, new ArrayList<FavorisWatchLater>());
        }
        // A plain append rather than addOrReplace, so documents describing the same item produce
        // separate entries.
        mMap.get(mfType).add(favoris);


    }
    /**
     * Empties only the local list for this kind and keeps its key; nothing is deleted in
     * Firestore.
     */
    public void clear(FAVORITE_MASTER_TYPE mfType) {

        if (mMap.containsKey(mfType))
            mMap.get(mfType).clear();

    }
    /**
     * Local only: every list is emptied but its key stays, so later containsKey checks still find
     * an empty list.
     */
    public void clearAll() {

        for (Map.Entry<FAVORITE_MASTER_TYPE, List<FavorisWatchLater>> entry : mMap.entrySet()) {
            entry.getValue().clear();
        }

    }

    /**
     * Returns a new list, so adding or removing items in it leaves the cache unchanged, although
     * its elements are the cached objects themselves. It returns an empty list when the kind has
     * never been filled.
     */
    public List<FavorisWatchLater> get(FAVORITE_MASTER_TYPE mfType) {
        List<FavorisWatchLater> output = new ArrayList<>();
        if (mMap.get(mfType) != null)
            output.addAll(mMap.get(mfType));

        return output;
    }
    /**
     * A filtered copy, holding only entries of this kind whose type equals fType.
     */
    public List<FavorisWatchLater> get(FAVORITE_MASTER_TYPE mfType, FAVORITE_TYPE fType) {
        List<FavorisWatchLater> output = new ArrayList<>();
        if (mMap.get(mfType) != null)
            for (FavorisWatchLater favoris : mMap.get(mfType))  {
                if (favoris.getType() == fType) output.add(favoris);
            }

        return output;
    }


    /**
     * Counts episodes-seen entries with at least one recorded episode. For entries holding 3
     * episodes, 0 episodes and a null list, the count is 1.
     */
    public int countSeriesWithEpisodes() {
        int count = 0;
        for (FavorisWatchLater fav : get(FAVORITE_MASTER_TYPE.EPISODE_SEEN)) {
            if (fav.getEpisodes() != null && fav.getEpisodes().size() > 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * Each constant's toString returns its own name. These strings become part of the document ids
     * and are the type values that parseDoc maps back.
     */
    public enum FAVORITE_TYPE {
        MOVIE {
            @NonNull
            @Override
            public String toString() {
                return "MOVIE";
            }
        },
        SERIE {
            @NonNull
            @Override
            public String toString() {
                return "SERIE";
            }
        },
        ACTOR {
            @NonNull
            @Override
            public String toString() {
                return "ACTOR";
            }
        };

    }

    /**
     * The declaration order here also sets the iteration order of the TreeMap cache.
     */
    public enum FAVORITE_MASTER_TYPE {
        FAVORITE, WATCH_LATER, EPISODE_SEEN, LIBRARY;


    }

    /**
     * Matches by id only across all types and returns the first hit, or null when none matches.
     * Because get copies only the list, the returned object is the cached entry itself.
     */
    public FavorisWatchLater getItem(FAVORITE_MASTER_TYPE mfType, String id) {
        List<FavorisWatchLater> list = get(mfType);

        if (list != null) {
            for (FavorisWatchLater fav : list) {
                if (fav.getTmdId().equals(id)) return fav;
            }
        }
        return null;
    }
}
