// Stand-in for the Baidu map SDK's SuggestionSearch (not served): names of known places containing the keyword,
// those of the given city first.
package com.baidu.mapapi.search.sug;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * This stub draws on local PlaceData names, not Baidu's service: it gives at most ten names
 * containing the keyword, those in the given city first.
 */
public class SuggestionSearch {
    private static final int MAX = 10;
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        String key = option.keyword == null ? "" : option.keyword;
        for (int pass = 0; pass < 2; pass++) {
            for (JSONObject p : PlaceData.all()) {
                if (result.suggestions.size() < MAX && p.getString("name").contains(key)
                        && PlaceData.inCity(p, option.city) == (pass == 0)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = p.getString("name");
                    result.suggestions.add(info);
                }
            }
        }
        if (result.suggestions.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        PlaceData.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
