/*
 * Holds a view reference and collects RxJava subscriptions for a presenter; detachView drops the
 * view and unsubscribes everything collected so far.
 */
package tv.ralrorix.assistant.presenter;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import tv.ralrorix.assistant.view.IBaseView;

/**
 * 通用的 Presenter
 */
public abstract class BasePresenter<V extends IBaseView> {

  protected V mView;
  private CompositeSubscription compositeSubscription;

  public BasePresenter(V mView) {
    this.mView = mView;
    attachView(mView);
  }

  public BasePresenter(Fragment fragment) {
    attachView((V) fragment);
  }

  public void attachView(V mView) {
    this.mView = mView;
  }

  public void detachView() {
    this.mView = null;
    onUnSubscribe();
  }

  private void onUnSubscribe() {
    if (compositeSubscription != null) {
      compositeSubscription.unsubscribe();
    }
  }

  /**
   * The composite is created lazily and never recreated, so once detachView has unsubscribed it,
   * RxJava 1 unsubscribes any later addition immediately.
   */
  public void addSubscription(Subscription subscription) {

    if (compositeSubscription == null) {
      compositeSubscription = new CompositeSubscription();
    }

    compositeSubscription.add(subscription);
  }
}
