package com.framework.core.db.room.chat;

import com.framework.core.db.room.models.GeoPendingMessage;
import com.framework.core.db.room.models.SwnDirectMessageEntity;

import java.util.Date;
import java.util.List;

/**
 * Abstract base for geo node and item queries. insertNode and insertItem are package-private, so
 * callers elsewhere add rows through saveNodeWithItems.
 */
public abstract class GeoDao {
    abstract public GeoPendingMessage findNodeById(int id);

    abstract public GeoPendingMessage findNodeByGeoId(long geoId);

    abstract public List<GeoPendingMessage> getNodesInRange(int start, int end);

    abstract public List<GeoPendingMessage> getNodesSince(Date date);

    abstract public void updateNodeState(long callId, int state, Date expiry);

    abstract void insertNode(GeoPendingMessage node);

    abstract void insertItem(SwnDirectMessageEntity item);

    abstract public List<GeoPendingMessage> getNodesByState(int optedIn);

    abstract public void deleteNodeByGeoId(long callId);

    abstract public void updateNodeUserState(long callId, int state, Date expiredState);

    abstract public List<GeoPendingMessage> getNodesByAction(int action);

    abstract public List<SwnDirectMessageEntity> getItemsByGeoId(long callId);

    abstract public List<SwnDirectMessageEntity> getPendingItems(long callIds);

    /**
     * The node is inserted before its item; if insertNode throws, the item is never written.
     */
    public void saveNodeWithItems(GeoPendingMessage node, SwnDirectMessageEntity item) {
        insertNode(node);
        insertItem(item);
    }

    // The names the geo engine queries by, each handing on to the query with the same SQL (the
    // names above do not always match it: getNodesByAction filters on state, getNodesByState on
    // user_state).

    /** geo_items rows with this transaction id. */
    public List<SwnDirectMessageEntity> getByTransactionId(long transactionId) {
        return getPendingItems(transactionId);
    }

    /** Nodes whose update_time is before the date. */
    public List<GeoPendingMessage> getByUpdateTime(Date date) {
        return getNodesSince(date);
    }

    public void delete(long geoId) {
        deleteNodeByGeoId(geoId);
    }

    /** Nodes in either of the two states. */
    public List<GeoPendingMessage> getByStates(int state, int otherState) {
        return getNodesInRange(state, otherState);
    }

    public List<GeoPendingMessage> getByState(int state) {
        return getNodesByAction(state);
    }

    public List<GeoPendingMessage> findByState(int state) {
        return getNodesByAction(state);
    }

    public List<GeoPendingMessage> getByUserState(int userState) {
        return getNodesByState(userState);
    }
}
