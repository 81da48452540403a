/*
 * Exposes set builders and factories as static methods that forward their arguments unchanged to
 * SetsKt__SetsJVMKt and SetsKt__SetsKt; extending SetsKt___SetsKt makes that class's members
 * reachable through this one too.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.Set;

public abstract class SetsKt extends SetsKt___SetsKt {
   public static <E> Set<E> build(Set<E> builder) {
      return SetsKt__SetsJVMKt.build(builder);
   }

   public static <E> Set<E> createSetBuilder(int capacity) {
      return SetsKt__SetsJVMKt.createSetBuilder(capacity);
   }

   public static <T> Set<T> emptySet() {
      return SetsKt__SetsKt.emptySet();
   }

   public static <T> HashSet<T> hashSetOf(T... elements) {
      return SetsKt__SetsKt.hashSetOf(elements);
   }

   public static <T> Set<T> mutableSetOf(T... elements) {
      return SetsKt__SetsKt.mutableSetOf(elements);
   }

   public static <T> Set<T> setOf(T... elements) {
      return SetsKt__SetsKt.setOf(elements);
   }
}
