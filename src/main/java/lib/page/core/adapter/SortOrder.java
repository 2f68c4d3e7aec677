package lib.page.core.adapter;

/**
 * @category SortOrder
 * insertItems에서 item을 어느 위치에 위치시킬 것인지를 결정.
 * 있는 곳으로만 Insert되는 것은 아니다.
 */
public enum SortOrder {
	/**
	 * HEAD, ASC and DESC all insert at the front; only TAIL appends.
	 */
	ASC, DESC, HEAD, TAIL
}
