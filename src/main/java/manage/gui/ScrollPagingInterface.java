/*
 * Delegate callbacks for a paged scroller: one fires when a page is chosen, one after it settles.
 */
package manage.gui;

public interface ScrollPagingInterface {

	public void scrollPagingChangePage(int page);
	public void scrollPrePagingChangePage(int page);
	
}
