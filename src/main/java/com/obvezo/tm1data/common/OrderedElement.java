/*
 * Pairs a value with a long sort key, so Collections.sort orders a list of them by key alone.
 */
package com.obvezo.tm1data.common;

/**
 * An element with a numeric order; sorting a list of them puts the lowest order first.
 */
public class OrderedElement<T> implements Comparable<OrderedElement<T>> {
	private long order;
	private T element;

	public OrderedElement(long order, T element) {
		this.order = order;
		this.element = element;
	}

	public T getElement() {
		return element;
	}

	public int compareTo(OrderedElement<T> other) {
		// Long.compare cannot overflow as subtraction could.
		return Long.compare(order, other.order);
	}
}
