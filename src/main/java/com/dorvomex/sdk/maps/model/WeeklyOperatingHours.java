/*
 * Stores operating hours as a list of lists of OperatingHoursClause, parsed from a JSON array of
 * arrays by the nested TypeAdapter. getOperatingHours flattens them into OperatingHours objects.
 * Only reading is supported, because the adapter's write always throws.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WeeklyOperatingHours {

  public List<List<OperatingHoursClause>> getClauses() {
    return this.clauses;
  }

  /**
   * Walks outer lists first, then each inner list in order, making one OperatingHours per clause
   * with its day and hours copied. For example [[a, b], [c]] yields three entries a, b, c, and an
   * empty inner list adds nothing. clauses must already be set, or size() throws
   * NullPointerException.
   */
  public List<OperatingHours> getOperatingHours() {
    ArrayList<OperatingHours> operatingHours = new ArrayList<>();
    for (int outerIndex = 0; outerIndex < this.clauses.size(); ++outerIndex) {
      for (int innerIndex = 0; innerIndex < this.clauses.get(outerIndex).size(); ++innerIndex) {
        OperatingHours newOperatingHours = new OperatingHours();
        newOperatingHours.setDays(this.clauses.get(outerIndex).get(innerIndex).getDay());
        newOperatingHours.setHours(this.clauses.get(outerIndex).get(innerIndex).getHours());
        operatingHours.add(newOperatingHours);
      }
    }
    return operatingHours;
  }

  public static class WeeklyOperatingHoursDeserializer extends TypeAdapter<WeeklyOperatingHours> {
    @Override
    public WeeklyOperatingHours read(JsonReader reader) throws IOException {
      WeeklyOperatingHours weeklyOperatingHours = new WeeklyOperatingHours();
      ArrayList<List<OperatingHoursClause>> outerList = new ArrayList<>();
      reader.beginArray();
      // One clause deserializer is created per read and reused for every element inside the inner
      // arrays.
      OperatingHoursClause.OperatingHoursClauseDeserializer innerDeserializer =
          new OperatingHoursClause.OperatingHoursClauseDeserializer();
      while (reader.hasNext()) {
        // Each element of the outer array must itself be an array; anything else makes beginArray
        // throw.
        reader.beginArray();
        ArrayList<OperatingHoursClause> innerList = new ArrayList<>();
        while (reader.hasNext()) {
          OperatingHoursClause newInnerList = innerDeserializer.read(reader);
          innerList.add(newInnerList);
        }
        reader.endArray();
        outerList.add(innerList);
      }
      reader.endArray();
      weeklyOperatingHours.clauses = outerList;
      return weeklyOperatingHours;
    }

    @Override
    public void write(JsonWriter writer, WeeklyOperatingHours user) throws IOException {
      // Serializing this type through Gson therefore always fails with this IOException.
      throw new IOException("Shouldn't get here");
    }
  }

  @SuppressWarnings({"SpellCheckingInspection", "unused"})
  public List<List<OperatingHoursClause>> clauses;

} /* End of WeeklyOperatingHours. */
