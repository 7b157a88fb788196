/*
 * Holds one operating-hours entry for a day, both as separate hour and minute numbers and as time
 * strings, and reads it from a JSON object through a read-only Gson adapter. The adapter fills a
 * fresh instance key by key, so int fields stay 0 and string fields stay null when their key is
 * missing.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class OperatingHoursClause {
    public String getDay () {
        return day;
    }

    public int getEndHour () {
        return endHour;
    }

    public int getEndMinute () {
        return endMinute;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHours () {
        return hours;
    }

    public int getStartHour () {
        return startHour;
    }

    public int getStartMinute () {
        return startMinute;
    }

    public String getStartTime() {
        return startTime;
    }

    public String day;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;

    public String startTime;
    public String endTime;
    public String hours;

    public static class OperatingHoursClauseDeserializer extends TypeAdapter<OperatingHoursClause> {
        @Override
        public OperatingHoursClause read(JsonReader reader) throws IOException {
            OperatingHoursClause operatingHoursClause = new OperatingHoursClause();

            reader.beginObject();

            // Keys may come in any order and a repeated key overwrites the earlier value; for
            // example {"day":"MON","startHour":9,"startMinute":30} gives startHour 9, startMinute
            // 30 and endHour 0.
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "day":
                        operatingHoursClause.day = reader.nextString();
                        break;
                    case "startHour":
                        // nextInt accepts only integral values, so a value such as 9.5 raises
                        // NumberFormatException and ends the read.
                        operatingHoursClause.startHour = reader.nextInt();
                        break;
                    case "endHour":
                        operatingHoursClause.endHour = reader.nextInt();
                        break;
                    case "startMinute":
                        operatingHoursClause.startMinute = reader.nextInt();
                        break;
                    case "endMinute":
                        operatingHoursClause.endMinute = reader.nextInt();
                        break;
                    case "startTime":
                        operatingHoursClause.startTime = reader.nextString();
                        break;
                    case "endTime":
                        operatingHoursClause.endTime = reader.nextString();
                        break;
                    case "hours":
                        operatingHoursClause.hours = reader.nextString();
                        break;
                    default:
                        // Unrecognised keys are skipped together with their whole value so the
                        // loop stays on name tokens.
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();

            return operatingHoursClause;
        }

        @Override
        public void write(JsonWriter out, OperatingHoursClause value) throws IOException {
            // The adapter is read-only; serializing an OperatingHoursClause through it always
            // fails with IOException.
            throw  new IOException("Shouldn't get here");
        }
    }
}
