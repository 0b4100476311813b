package com.mirono;

/**
 * A start and end pair. Neither constructor uses its arguments, so both fields start at 0.
 */
class Span {

		int start, end;

		private Span(CaretController ecr) {}

		Span(CaretController ecr, Marker cemarker) {

			this(ecr);

		}
	}
