/*
 * Captures a generic type at runtime. An anonymous subclass such as new TypeToken<List<String>>()
 * {} reads its own type argument, while of() wraps a given Type or Class. Either way the type
 * passes through Types.canonicalize, and equality, hashing and toString all use that result.
 */
package com.welnerio.reflect;

import com.welnerio.json.internal.types.Preconditions;
import com.welnerio.json.internal.types.Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	final Type type;
	final Class rawType;
	/**
	 * Computed once from the canonical type and returned by hashCode.
	 */
	final int hash;

	protected TypeToken() {
		Type superclass = this.getClass().getGenericSuperclass();
		if(superclass instanceof Class) {
			// A subclass declared without a type argument has a plain Class as its generic
			// superclass and is refused here.
			throw new RuntimeException("Missing type parameter.");
		} else {
			this.type = Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
			this.rawType = Types.getRawType(this.type);
			this.hash = this.type.hashCode();
		}
	}

	private TypeToken(Type type) {
		this.type = Types.canonicalize(Preconditions.checkNotNull(type));
		this.rawType = Types.getRawType(this.type);
		this.hash = this.type.hashCode();
	}

	public final Class getRawType() {
		return this.rawType;
	}

	public final Type getType() {
		return this.type;
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof TypeToken && Types.equals(this.type, ((TypeToken)o).type);
	}

	@Override
	public final String toString() {
		return Types.typeToString(this.type);
	}

	public static TypeToken of(Type type) {
		return new TypeToken(type);
	}

	public static TypeToken of(Class clazz) {
		return new TypeToken(clazz);
	}
}
