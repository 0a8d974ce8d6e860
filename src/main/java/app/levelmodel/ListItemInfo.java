package app.levelmodel;

import com.tjbaobao.framework.entity.base.BaseListInfo;

public class ListItemInfo extends BaseListInfo {

  /**
   * The level's state as Unity sent it (3 locked, 1 empty star). Stored as a byte, so only values
   * from -128 to 127 fit.
   */
  public byte state;

  public int index;
  public int count;

}
