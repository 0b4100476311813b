package com.mirono;

/**
 * A start and end pair. No constructor uses its arguments, so both fields start at 0.
 */
class Span {

		int start, end;

		private Span(CaretController ecr) {}

		Span() {}

		Span(CaretController ecr, Marker cemarker) {

			this(ecr);

		}
	}
