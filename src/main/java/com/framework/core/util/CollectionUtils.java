/*
 * Static helpers over lists and collections. map, filter, newArrayList and concat build new
 * ArrayLists, while removeLast mutates its argument. Lookups that may miss return the framework
 * Optional instead of null or throwing.
 */
package com.framework.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.framework.core.common.functional.Optional;
import com.framework.core.function.Predicate;
import com.framework.core.function.Transformer;

public final class CollectionUtils {

  public static <From, To> List<To> map(List<From> from, Transformer<From, To> transform) {
    List<To> res = new ArrayList<>();
    for (From el : from) {
      res.add(transform.transform(el));
    }
    return res;
  }

  /**
   * Does nothing on an empty list instead of throwing.
   */
  public static <Value> void removeLast(List<Value> list) {
    if(list.isEmpty())
      return;

    list.remove(list.size()-1);
  }

  public static <Value> Optional<Value> getLast(List<Value> list) {
    if (list.isEmpty()) {
      return Optional.empty();
    } else {
      return Optional.of(list.get(list.size()-1));
    }
  }

  /**
   * Returns true at the first element of _content found in container, and false for an empty
   * _content. It makes one contains call per element, and each call is a linear scan when
   * container is a List.
   */
  public static <Value> boolean containsAny(Collection<Value> container, Collection<Value> _content) {
    for (Value value: _content) {
      if (container.contains(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null array yields an empty list. The elements are copied, so the result does not depend on
   * the array.
   */
  public static <Value> List<Value> newArrayList(Value[] args) {
    ArrayList<Value> list = new ArrayList<>();
    if(args != null){
      list.addAll(Arrays.asList(args));
    }
    return list;
  }

  /**
   * Chunks are appended in argument order, and each must be non-null; for example, [a] and [b, c]
   * give [a, b, c].
   */
  public static <Value> List<Value> concat(List<Value> ... values) {
    List<Value> res = new ArrayList<>();
    for(List<Value> chunk: values) {
      res.addAll(chunk);
    }
    return res;
  }

  /**
   * index must not be negative. For a list of size 3, index 2 returns the element and index 3
   * returns empty.
   */
  public static <Value> Optional<Value> getOrAbsent(List<Value> list, int index) {
    if(list.size() > index)
      return Optional.of(list.get(index));
    else
      return Optional.empty();
  }

  /**
   * Keeps the elements that satisfy predicate, in their original order.
   */
  public static <Value> List<Value> filter(List<Value> list, Predicate<Value> predicate) {
    List<Value> res = new ArrayList<>();
    for(Value value: list) {
      if(predicate.satisfied(value)) {
        res.add(value);
      }
    }
    return res;
  }

  public static <Value> boolean isNotEmpty(List<Value> list){
    return !list.isEmpty();
  }

}
