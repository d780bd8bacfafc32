package com.evnozo.Interlocution.MVP;

/** Joins a model that fetches data to the view that shows it. */
public class BasePresenter<M, V> {

    private final M model;
    private final V view;

    public BasePresenter(M model, V view) {
        this.model = model;
        this.view = view;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }
}
