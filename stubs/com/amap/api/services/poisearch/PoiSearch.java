package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for the AMap search SDK's place search: keeps the query, the bound and the listener.
 * The POI web service is not here, so searchPOIAsyn only keeps the search as last and no answer
 * comes by itself.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** A keyword, place types ("060000|...") and city code, with paging and a sort centre. */
    public static class Query {
        public final String keyword;
        public final String type;
        public final String city;
        public int pageNum;
        public int pageSize = 20;
        public boolean distanceSort;
        public LatLonPoint location;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    /** A circle of radius metres around a centre. */
    public static class SearchBound {
        public final LatLonPoint center;
        public final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /** The last search sent, as the web service would get it; its answer comes through listener. */
    public static PoiSearch last;

    public final Context context;
    public final Query query;
    public SearchBound bound;
    public OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        last = this;
    }
}
