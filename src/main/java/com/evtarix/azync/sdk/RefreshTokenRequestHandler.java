package com.evtarix.azync.sdk;

import com.evtarix.azync.models.AzyncRefreshTokenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK based queue Handler for refresh token requests.
 * It is responsible for each and every refresh token request and
 * maintaining queue based on concurrency.
 */
public class RefreshTokenRequestHandler {

    static RefreshTokenRequestHandler refreshTokenHandler = null;
    /**
     * Maps each user id to its queued refresh requests in the order they were added. A user with
     * nothing queued has no key at all.
     */
    private Map<String, List<AzyncRefreshTokenModel>> refreshTokenQueriesMap;

    private RefreshTokenRequestHandler() {
        refreshTokenQueriesMap = new HashMap<>();
    }

    /**
     * Returns list of pending requests
     *
     * @param userUniqueId
     * @return pending request list
     */
    protected List<AzyncRefreshTokenModel> getPendingRequests(String userUniqueId) {
        // Returns null, not an empty list, for a user with no queued requests.
        return refreshTokenQueriesMap.get(userUniqueId);
    }

    /**
     * Clear pending queue for particular user
     *
     * @param userUniqueId
     */
    protected void clearPendingRequest(String userUniqueId) {
        // Drops the user's whole queue; does nothing if none exists.
        refreshTokenQueriesMap.remove(userUniqueId);
    }

    /**
     * Adds particular request to SDK based queue
     *
     * @param userUniqueId
     * @param refreshTokenModel
     */
    protected void add(String userUniqueId, AzyncRefreshTokenModel refreshTokenModel) {
        // The first request for a user creates the list; later ones append to it. The put call
        // stores the same list again.
        List<AzyncRefreshTokenModel> userRefreshTokenQueries = refreshTokenQueriesMap.get(userUniqueId);
        if (userRefreshTokenQueries == null) {
            userRefreshTokenQueries = new ArrayList<>();
        }
        userRefreshTokenQueries.add(refreshTokenModel);
        refreshTokenQueriesMap.put(userUniqueId, userRefreshTokenQueries);
    }

    /**
     * Only instance creation is synchronized; add, get and clear do not take a lock.
     */
    protected synchronized static RefreshTokenRequestHandler getInstance() {
        if (refreshTokenHandler == null) {
            refreshTokenHandler = new RefreshTokenRequestHandler();
        }
        return refreshTokenHandler;
    }
}
