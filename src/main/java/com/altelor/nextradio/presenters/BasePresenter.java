package com.altelor.nextradio.presenters;

public abstract class BasePresenter<V, M> {
    private V view;
    private M model;

    /**
     * Set the model for this presenter
     * @param model model used in this presenter
     */
    public void setModel(M model) {
        this.model = model;
        update();
    }

    /**
     * Set the view for this presenter
     * @param view view that will use this presenter
     */
    public void setView(V view) {
        this.view = view;
        update();
    }

    public void teardown() { }

    /**
     * setup runs only once both view and model are non-null, and runs again on every later setView
     * or setModel call while both are set, so setup implementations must tolerate repeated calls.
     */
    private void update() {
        if (getView() == null || getModel() == null)
            return;

        setup(getView(), getModel());
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    /**
     * Setups a presenter
     *
     * @param view  View that uses this presenter
     * @param model Model used in this presenter
     */
    abstract void setup(V view, M model);
}
