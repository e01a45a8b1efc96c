/*
 * Serializable holder pairing an event set id with its parent id and a type label.
 */
package com.peltero.codigent;

import java.io.Serializable;

public class EventSetAux implements Serializable {
  public long eventsetId;
  public long parentEventSetId;

  /**
   * Transient, so type is not serialized and is null after deserialization.
   */
  public transient String type;

  public EventSetAux(long eventsetId, long parentEventSetId, String type) {
    this.eventsetId = eventsetId;
    this.parentEventSetId = parentEventSetId;
    this.type = type;
  }

  public EventSetAux(long eventsetId, String type) {
    this.eventsetId = eventsetId;
    this.type = type;
  }

  public EventSetAux(long id, long parentId) {
    this.eventsetId = id;
    this.parentEventSetId = parentId;
  }
}
