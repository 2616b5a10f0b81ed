package kr.ixtevio.lib.zoneplayer.gui.download;

/**
 * Listens to when items are expanded or collapsed.
 */
public interface ExpandCollapseListener {

  /**
   * Called when a child is collapsed
   *
   * @param childPosition the index of the child that was collapsed
   */
  void onItemCollapsed(int childPosition);

  /**
   * Called when a child is expanded
   *
   * @param childPosition the index of the child that was expanded
   */
  void onItemExpanded(int childPosition);
}
