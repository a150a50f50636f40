/*
 * Orders CountryInfo entries by sortLetters, placing "@" before every other value and "#" after
 * every other value, with the rest in String order; both entries must have non-null sortLetters.
 */
package com.lannorio.sdk.base.utils;

import com.lannorio.sdk.base.entity.CountryInfo;

import java.util.Comparator;

public class CountryInfoComparator implements Comparator<CountryInfo> {
  @Override
  public int compare(CountryInfo o1, CountryInfo o2) {
    return compareCountries(o1, o2);
  }

  public int compareCountries(CountryInfo c1, CountryInfo c2) {

    // Equal letters, such as two "@" entries or two "#" entries, are a tie.
    if (c1.sortLetters.equals(c2.sortLetters)) {
      return 0;
    } else if (c1.sortLetters.equals("@") || c2.sortLetters.equals("#")) {
      return -1;
    } else if (c1.sortLetters.equals("#") || c2.sortLetters.equals("@")) {
      return 1;
    } else {
      // String.compareTo goes by char code, so uppercase letters sort before lowercase.
      return c1.sortLetters.compareTo(c2.sortLetters);
    }
  }
}
