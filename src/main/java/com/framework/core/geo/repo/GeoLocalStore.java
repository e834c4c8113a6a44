/*
 * Persists geo notifications through GeoDao and rebuilds them as model objects. Each GeoItem is
 * split into two rows: a node row holding its GeoInfo, with enum values turned into integer codes
 * by the three mappers, and an item row holding the message or call data. Both rows are saved in
 * one DAO call. Reads go the other way: a node becomes a GeoInfo, and each item row is joined to
 * its node by geoId to become a GeoItem again. The state setters change a single column by geoId
 * and restamp updateTime.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.ItemMap;
import com.framework.core.common.functional.Optional;
import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.db.room.models.GeoPendingMessage;
import com.framework.core.db.room.models.SwnDirectMessageEntity;
import com.framework.core.geo.model.GeoCallInfo;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.model.GeoShape;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;
import com.framework.core.util.CollectionUtils;
import com.framework.ui.call.CallUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeoLocalStore {

  public static final String TAG = "a";

  public final GeoDao db;
  /** The same DAO, under the name the geo engine reads it by. */
  public final GeoDao dao;
  private final GeoStateMapper stateMapper;
  private final GeoUserStateMapper userStateMapper;
  private final GeoActionMapper actionMapper;
  private final CallUtils callHelper;
  public final Logger logger;

  public GeoLocalStore(GeoDao db, GeoStateMapper stateMapper,
                       GeoUserStateMapper userStateMapper, GeoActionMapper actionMapper,
                       CallUtils callHelper, Logger logger) {
    this.db = db;
    this.dao = db;
    this.stateMapper = stateMapper;
    this.userStateMapper = userStateMapper;
    this.actionMapper = actionMapper;
    this.callHelper = callHelper;
    this.logger = logger;
  }

  /**
   * Geo fields go to the geo_nodes columns of the same names: the state, user-state and action
   * codes, the shape, expiryTime as a date, the two prompts and the two flags. toGeoInfo reads
   * them back with the same mapping, so change
   * both together.
   */
  final void addGeoItem(final GeoItem item) {
    logger.info(TAG, "addGeoItem " + item);
    final GeoInfo geoInfo = item.geoInfo;
    final GeoPendingMessage node = new GeoPendingMessage();
    node.geoId = geoInfo.geoId;
    // Enum values are stored as codes. For example, state ACTIVE is stored as 2, user state OPT_IN
    // as 1 and action CANCEL as 1.
    node.state = GeoStateMapper.toCode(geoInfo.state);
    node.userState = GeoUserStateMapper.toCode(geoInfo.userState);
    node.action = GeoActionMapper.toCode(geoInfo.geoAction);
    node.latitude = geoInfo.geoShape.lat;
    node.longitude = geoInfo.geoShape.lng;
    node.radius = geoInfo.geoShape.radius;
    // expiryTime is taken as epoch milliseconds. toGeoInfo turns the Date back with getTime, so a
    // value of 1500 round-trips as 1500.
    node.expiryTime = new Date(geoInfo.expiryTime);
    node.optInPromptMessage = geoInfo.optInPromptMessage;
    node.alternativeMessage = geoInfo.altMessage;
    node.requiresOptIn = geoInfo.requiresOptIn;
    node.requiresLocation = geoInfo.requiresLocation;
    // updateTime records the moment of this write; setState and setUserState restamp it the same
    // way.
    node.updateTime = new Date(System.currentTimeMillis());
    final SwnDirectMessageEntity entity = new SwnDirectMessageEntity();
    // A string item goes in rawMessage, a call item in callRemoteInfo and callSdp. On reading, a
    // null rawMessage selects the call form, so a null string item comes back as call info.
    entity.geoId = item.geoId;
    entity.transactionId = item.transactionId;
    entity.rawMessage = item.item.left;
    entity.callRemoteInfo = (String) item.item.mapRight(GeoCallInfo::getRemoteInfo).right;
    entity.callSdp = (String) item.item.mapRight(GeoCallInfo::getSdp).right;
    // The node and its item row go to the DAO together in one call.
    db.saveNodeWithItems(node, entity);
    logger.info(TAG, "addGeoItem -> successfuly added to db");
  }

  /**
   * Empty when no node has this geoId; otherwise the node is rebuilt by toGeoInfo.
   */
  final Optional<GeoInfo> findGeoItem(final long geoId) {
    return Optional.ofNullable(db.findNodeByGeoId(geoId))
        .map(this::toGeoInfo);
  }

  final void setState(final long geoId, final GeoOptInState state) {
    logger.info(TAG,"setState geoId = " + geoId + " geoState = " + state);
    // Only the state column and updateTime change. The enum is stored as its code, for example
    // EXPIRED as 5.
    db.updateNodeState(geoId, stateMapper.toCode(state), new Date(System.currentTimeMillis()));
    logger.info(TAG, "setState -> successfuly updated in db");
  }

  final void setUserState(final long geoId, final GeoPromptType userState) {
    logger.info(TAG,"setUserState geoId = " + geoId + " geoUserState = " + userState);
    // Works like setState but on the user-state column; ALT_MESSAGE is stored as 2.
    db.updateNodeUserState(geoId, userStateMapper.toCode(userState), new Date(System.currentTimeMillis()));
    logger.info(TAG, "setUserState -> successfuly updated in db");
  }

  final List<GeoItem> getGeoItemsByGeoId(final long id) {
    logger.info(TAG, "getGeoItemsByGeoId geoId = " + id);
    return toGeoItemsFromEntities(db.getItemsByGeoId(id));
  }

  final Optional<GeoInfo> findFirstActiveGeoItem() {
    logger.info(TAG, "findFirstGeoNodeWithNotNoneUserState");
    // Passes the NONE user-state code, 0, to findNodeById and rebuilds the node found; the result
    // is empty if the DAO returns null.
    return Optional.ofNullable(db.findNodeById(userStateMapper.toCode(GeoPromptType.NONE)))
            .map(this::toGeoInfo);
  }

  private GeoInfo toGeoInfo(GeoPendingMessage it) {
    // Inverse of addGeoItem. Each stored code is mapped back through its mapper and unwrapped with
    // get, so the codes in a row must be ones the mappers know.
    return GeoInfo.builder()
        .geoId(it.geoId)
        .state(stateMapper.getState(it.state).get())
        .userState(userStateMapper.getUserState(it.userState).get())
        .geoAction(actionMapper.getAction(it.action).get())
        .geoShape(GeoShape.builder()
                .lat(it.latitude)
                .lng(it.longitude)
                .radius(it.radius)
                .build())
        .expiryTime(it.expiryTime.getTime())
        .optInPromptMessage(it.optInPromptMessage)
        .altMessage(it.alternativeMessage)
        .requiresOptIn(it.requiresOptIn)
        .requiresLocation(it.requiresLocation)
        .build();
  }

  public final List<GeoInfo> toGeoInfos(List<GeoPendingMessage> list) {
    return CollectionUtils.map(list, it -> toGeoInfo(it));
  }

  /**
   * The stored items (geo_items rows) as GeoItems; see toGeoItemsFromEntities.
   */
  public final List<GeoItem> toGeoItems(List<SwnDirectMessageEntity> list) {
    return toGeoItemsFromEntities(list);
  }

  public final List<GeoItem> toGeoItemsFromEntities(final List<SwnDirectMessageEntity> list) {
      List<GeoItem> items = new ArrayList<>();
      // Each entity costs one node lookup by its geoId. An entity whose node is missing is
      // dropped, so the result can be shorter than the input, and an empty input gives an empty
      // list.
      for (SwnDirectMessageEntity entity: list) {
          findGeoItem(entity.geoId)
                  .map(geoInfo -> buildGeoItemWithUserState(entity, geoInfo))
                  .ifPresent(items::add);
      }
      return items;
  }


  private GeoItem buildGeoItemWithUserState(final SwnDirectMessageEntity entity,
                                            final GeoInfo geoInfo) {
      final GeoItem.Builder builder = GeoItem.builder()
              .geoId(entity.geoId)
              .transactionId(entity.transactionId)
              .geoInfo(geoInfo);

      // The string form is used whenever rawMessage is set; the call fields are read only when it
      // is null.
      final String sipMessageId = entity.rawMessage;
      if (sipMessageId != null) {
          builder.item(ItemMap.left(sipMessageId));
      } else {
          builder.item(ItemMap.right(GeoCallInfo.builder()
                  .remoteInfo(entity.callRemoteInfo)
                  .sdp(entity.callSdp)
                  .build()));
      }

      return builder.build();
  }
}
