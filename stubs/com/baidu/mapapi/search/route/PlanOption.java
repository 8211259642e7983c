// Part of the Baidu Map SDK stand-in (the SDK is not served here): the start and end shared by
// the four route plan options.
package com.baidu.mapapi.search.route;

abstract class PlanOption<T extends PlanOption<T>> {
    PlanNode from;
    PlanNode to;

    @SuppressWarnings("unchecked")
    public T from(PlanNode from) {
        this.from = from;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T to(PlanNode to) {
        this.to = to;
        return (T) this;
    }
}
