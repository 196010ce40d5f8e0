package utils;

import android.widget.AbsListView;

/**
 * Appelle onLoadMore quand la liste arrive près de sa fin. Après un appel, il attend que la liste
 * grandisse avant d'en refaire un, pour ne pas demander deux fois la même page.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	// Nombre d'éléments restant sous l'écran qui déclenche le chargement
	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// La liste a été vidée ou raccourcie : on repart de la première page et on attend les
		// nouvelles données
		if (totalItemCount < previousTotalItemCount) {
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			loading = true;
		}

		// La liste a grandi : la page demandée est arrivée
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}

		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
