package app.levelmodel;

import com.tjbaobao.framework.entity.base.BaseListInfo;

public class ListItemInfo extends BaseListInfo {

  /**
   * Stored as a byte, so only values from -128 to 127 fit.
   */
  public byte type;

  public int index;
  public int count;

}
