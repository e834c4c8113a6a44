/*
 * Converts annotations between the native FlatBuffers table NativeAnnotation and an
 * AnnotationPropertyMap keyed by integer field ids. writeAnnotation copies the common properties
 * of a native annotation into the map, then adds the ids that only its annotation type uses.
 * buildFields goes the other way for a chosen list of ids. A first pass builds the strings and
 * vectors those ids need, then a second pass opens a NativeAnnotation table, adds each field and
 * returns the finished table's offset. Small private helpers convert dates, colors, rects, points,
 * flags and line ends, and most read helpers have a write helper that expects the same element
 * order.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotationBorderStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AnnotationSerializer {
    /**
     * Fills annsMap from na: the common keys first, then the type-specific keys in the switch. The
     * converters pass null through, so a missing native date, rect or color is stored as a null
     * value rather than left out.
     */
    public static void writeAnnotation(NativeAnnotation na, AnnotationPropertyMap annsMap) {
        AnnotationType type = Converters.FBSAnnotationTypeToAnnotationType(na.type());
        annsMap.put(0, (int) na.objectNumber());
        annsMap.put(1, na.pageIndex());
        annsMap.put(2, na.name());
        annsMap.put(3, na.contents());
        annsMap.put(4, na.subject());
        annsMap.put(6, na.richText());

        // Bit i of the native flags maps to the i-th AnnotationFlags constant, so the enum order
        // must match the native bit order. Example: flags 5 (binary 101) yields the constants at
        // indices 0 and 2. Bits at or above the number of constants are ignored.
        long flags = na.flags();
        EnumSet<AnnotationFlags> annotationFlags = EnumSet.noneOf(AnnotationFlags.class);
        for(int i = 0; i < AnnotationFlags.values().length; i++) {
            if(((1 << i) & flags) != 0) {
                annotationFlags.add(AnnotationFlags.values()[i]);
            }
        }
        annsMap.put(16, annotationFlags);

        // Native timestamps hold whole seconds; toDate scales them to milliseconds and writeDate
        // divides back, so sub-second precision is lost on the way out.
        annsMap.put(7, toDate(na.createdDate(new NativeTimestamp())));
        annsMap.put(8, toDate(na.modifiedDate(new NativeTimestamp())));

        RectF boundingBox = toRectF(na.boundingBox(new NativeRect()));
        annsMap.putBoundingBox(boundingBox);
        // Colors are kept as ints; toInteger keeps only the low 32 bits of the native long.
        annsMap.put(10, toInteger(na.color(new NativeLong())));
        annsMap.put(11, toInteger(na.fillColor(new NativeLong())));

        annsMap.put(12, na.alpha());
        annsMap.put(5, na.creator());
        annsMap.put(13, toInteger(na.borderColor(new NativeLong())));
        // The native short indexes BorderStyle.values() directly, so both enums must list their
        // styles in the same order. The assert checks only their lengths, and only when assertions
        // are enabled. A value outside the range throws ArrayIndexOutOfBoundsException.
        final short borderStyle = na.borderStyle();
        assert BorderStyle.values().length == NativeAnnotationBorderStyle.values().length;
        annsMap.put(14, BorderStyle.values()[borderStyle]);
        // The dash pattern is stored only when non-empty; buildFields writes an empty vector for
        // id 15 when the key is absent.
        if(na.borderDashArrayLength() > 0) {
            annsMap.put(15, writeIntList(na));
        }

        // Only the listed types add keys beyond the common ones; any other type falls to default
        // and adds nothing more.
        switch(type) {
            case NOTE:
                annsMap.put(4000, na.iconName());
                annsMap.put(4001, na.isOpen());
                break;
            case INK:
                annsMap.put(2000, na.isSignature());
                annsMap.put(101, na.lineWidth());
                if(na.linesLength() > 0) {
                    annsMap.put(100, readPointLists(na));
                }
                break;
            case POLYGON:
                annsMap.put(101, na.lineWidth());
                if(na.pointsLength() > 0) {
                    annsMap.put(103, readPointList(na));
                }
                break;
            case CIRCLE:
            case SQUARE:
                annsMap.put(101, na.lineWidth());
                break;
            case LINE:
                annsMap.put(101, na.lineWidth());
                if (na.linesLength() > 0) {
                    annsMap.put(100, readPointLists(na));
                }
                if (na.lineEndsLength() > 0) {
                    annsMap.put(102, readLineEndTypes(na));
                }
                break;
            case POLYLINE:
                annsMap.put(101, na.lineWidth());
                if (na.pointsLength() > 0) {
                    annsMap.put(103, readPointList(na));
                }
                if (na.lineEndsLength() > 0) {
                    annsMap.put(102, readLineEndTypes(na));
                }
                break;
            case SQUIGGLY:
            case STRIKEOUT:
            case HIGHLIGHT:
            case UNDERLINE:
                // Rects keep their native order; key 5000 stays unset when there are none.
                if (na.rectsLength() > 0) {
                    List<RectF> rects = new ArrayList<RectF>();
                    for(int i = 0; i < na.rectsLength(); i++) {
                        rects.add(AnnotationSerializer.toRectF(na.rects(new NativeRect(), i)));
                    }
                    annsMap.put(5000, rects);
                }
                break;
            case LINK:
                // LINK and WIDGET share key 3000 for the converted action. buildFields has no case
                // for 3000, so passing that id there throws.
                annsMap.put(3000, Converters.nativeActionToAction(na.action()));
                break;
            case FREETEXT:
                writeContents(na, annsMap);
                annsMap.put(1000, na.textJustification());
                break;

            case STAMP:
                annsMap.put(6001, na.stampTitle());
                annsMap.put(6000, na.stampType());
                break;
            case WIDGET:
                annsMap.put(3000, Converters.nativeActionToAction(na.action()));
                writeContents(na, annsMap);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the text appearance keys 1001, 1002 and 1004 used by FREETEXT and WIDGET. The text
     * color goes through the same null-preserving int conversion as the other colors.
     */
    private static void writeContents(NativeAnnotation na, AnnotationPropertyMap annsMap) {
        annsMap.put(1001, na.fontName());
        annsMap.put(1002, na.fontSize());
        annsMap.put(1004, toInteger(na.textColor(new NativeLong())));
    }

    /**
     * Builds one NativeAnnotation table in fbb that holds just the ids in fields, reading their
     * values from annsMap, and returns its offset. FlatBuffers does not allow creating strings or
     * vectors while a table is under construction, so they are all built in the first loop. Every
     * id in fields needs a case in the second loop. Otherwise IllegalArgumentException is thrown
     * after data has already been written to fbb.
     */
    static int buildFields(FieldIdList<Integer> fields, AnnotationPropertyMap annsMap, FlatBufferBuilder fbb) {

        // Keyed by field id; holds what the first loop built so the second loop can add it to the
        // table.
        androidx.b.h<Integer> offsetsWithIds = new androidx.b.h<Integer>();

        for (Integer fieldId : fields) {
            switch(fieldId) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 1001:
                case 4000:
                case 6000:
                // String ids: a string is built only when the map holds a non-null value.
                case 6001: {
                    if(annsMap.getString(fieldId) != null) {
                        offsetsWithIds.b(fieldId, fbb.a(annsMap.getString(fieldId)));
                    }
                    break;
                }
                case 9: {
                    offsetsWithIds.b(fieldId, writeRectF(annsMap.get(fieldId, RectF.class), fbb));
                    break;
                }
                // Unchecked casts: the map must hold the list types writeAnnotation stores for
                // these ids.
                case 5000: {
                    List<RectF> rectFList = (List<RectF>) annsMap.get(fieldId, Object.class);
                    if (rectFList != null) {
                        int rectListOffset = writeRectList(rectFList, fbb);
                        offsetsWithIds.b(fieldId, rectListOffset);
                    }
                    break;
                }
                case 100: {
                    List<List<PointF>> pointsList = (List<List<PointF>>) annsMap.get(fieldId, Object.class);
                    if (pointsList != null) {
                        int pointListsOffset = writePointLists(pointsList, fbb);
                        offsetsWithIds.b(fieldId, pointListsOffset);
                    }
                    break;
                }
                case 102: {
                    List<LineEndType> lineEndTypes =  annsMap.get(102, ArrayList.class);
                    if (lineEndTypes != null) {
                        int lineEndTypesOffset = writeLineEndTypes(lineEndTypes, fbb);
                        offsetsWithIds.b(fieldId, lineEndTypesOffset);
                    }
                    break;
                }
                case 103: {
                    List<PointF> points = (List<PointF>) annsMap.get(fieldId, Object.class);
                    if (points != null) {
                        int pointListOffset = writePointList(points, fbb);
                        offsetsWithIds.b(fieldId, pointListOffset);
                    }
                    break;
                }
                // The dash pattern defaults to an empty list, so id 15 always gets a vector, even
                // one of length zero.
                case 15: {
                    List<Integer> borderDashPattern = annsMap.get(fieldId, List.class, Collections.emptyList());
                    int borderDashPatternOffset = writeIntArray(borderDashPattern, fbb);
                    offsetsWithIds.b(fieldId, borderDashPatternOffset);
                    break;
                }
                default:
                    break;
            }

            // Every field gets an offset entry, 0 when nothing was written for it.
            if(offsetsWithIds.d(fieldId) < 0) {
                offsetsWithIds.b(fieldId, 0);
            }
        }

        // Until endNativeAnnotation, only scalars and structs are written. Structs are stored
        // inline in a FlatBuffers table, which is why writeRectF, writeDate and toInteger run
        // right before their add call.
        NativeAnnotation.startNativeAnnotation(fbb);
        for (Integer fieldId : fields) {
            switch (fieldId) {
                // Ids 0 and 1 (object number and page index) are accepted but never written into
                // the table.
                case 0:
                case 1: {
                    break;
                }
                // String fields are added only when the key is present, using what the first loop
                // built for the id.
                case 2: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addName(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 3: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addContents(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 4: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addSubject(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 5: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addCreator(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 6: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addRichText(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 9: {
                    Integer rectOffset = writeRectF(annsMap.get(fieldId, RectF.class), fbb);
                    if (rectOffset != null) {
                        NativeAnnotation.addBoundingBox(fbb, rectOffset.intValue());
                    }
                    break;
                }
                // Date fields are written as whole seconds; a null date leaves the field out.
                case 7: {
                    Integer timestampOffset = writeDate(annsMap.getDate(fieldId), fbb);
                    if (timestampOffset != null) {
                        NativeAnnotation.addCreatedDate(fbb, timestampOffset.intValue());
                    }
                    break;
                }
                case 8: {
                    Integer timestampOffset = writeDate(annsMap.getDate(fieldId), fbb);
                    if (timestampOffset != null) {
                        NativeAnnotation.addModifiedDate(fbb, timestampOffset.intValue());
                    }

                    NativeAnnotation.addModifiedDate(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                // Color ids 10, 11, 13 and 1004 are written only when the map holds an Integer;
                // null leaves the field unset.
                case 10: {
                    Integer nativeLongOffset = toInteger(annsMap.getInteger(fieldId), fbb);
                    if (nativeLongOffset != null) {
                        NativeAnnotation.addColor(fbb, nativeLongOffset.intValue());
                    }
                    break;
                }
                case 11: {
                    Integer nativeLongOffset = toInteger(annsMap.getInteger(fieldId), fbb);
                    if (nativeLongOffset != null) {
                        NativeAnnotation.addFillColor(fbb, nativeLongOffset.intValue());
                    }
                    break;
                }
                case 12: {
                    NativeAnnotation.addAlpha(fbb, annsMap.getFloat(fieldId));
                    break;
                }
                case 13: {
                    Integer nativeLongOffset = toInteger(annsMap.getInteger(fieldId), fbb);
                    if (nativeLongOffset != null) {
                        NativeAnnotation.addBorderColor(fbb, nativeLongOffset.intValue());
                    }
                    break;
                }
                // A missing style is written as NativeAnnotationBorderStyle.NONE. Otherwise the
                // ordinal is used as the native value, the reverse of the index lookup in
                // writeAnnotation.
                case 14: {
                    BorderStyle borderStyle = annsMap.get(fieldId, BorderStyle.class);
                    final short fbsBorderStyle;
                    if (borderStyle == null) {
                        fbsBorderStyle = (short) NativeAnnotationBorderStyle.NONE.ordinal();
                    } else {
                        assert BorderStyle.values().length == NativeAnnotationBorderStyle.values().length;
                        fbsBorderStyle = (short) borderStyle.ordinal();
                    }
                    NativeAnnotation.addBorderStyle(fbb, fbsBorderStyle);
                    break;
                }
                // Vector ids add whatever the first loop stored for them; for 100, 102, 103 and
                // 5000 that is 0 when the map had no list.
                case 100: {
                    NativeAnnotation.addLines(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                case 101: {
                    NativeAnnotation.addLineWidth(fbb, annsMap.getFloat(fieldId));
                    break;
                }
                case 102: {
                    NativeAnnotation.addLineEnds(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                case 103: {
                    NativeAnnotation.addPoints(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                case 15: {
                    NativeAnnotation.addBorderDashArray(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                // A null set adds nothing, while an empty set becomes 0 through flagsToLong and is
                // still written.
                case 16: {
                    Long flagsValue = flagsToLong(annsMap.get(16, EnumSet.class));
                    if (flagsValue != null) {
                        // A zero value is written with fbb.m enabled so that it is not skipped.
                        if (flagsValue.longValue() == 0) {
                            fbb.m = true;
                        }

                        NativeAnnotation.addFlags(fbb, flagsValue.longValue());

                        if (flagsValue.longValue() == 0) {
                            fbb.m = false;
                        }
                    }
                    break;
                }
                // Defaults to 0 when absent and is narrowed to a byte, so only values from -128 to
                // 127 survive unchanged.
                case 1000: {
                    NativeAnnotation.addTextJustification(fbb, (byte) annsMap.getInt(fieldId, 0));
                    break;
                }
                case 1001: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addFontName(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 1002: {
                    NativeAnnotation.addFontSize(fbb, annsMap.getFloat(fieldId));
                    break;
                }
                case 2000: {
                    NativeAnnotation.addIsSignature(fbb, annsMap.getBoolean(fieldId));
                    break;
                }
                // Unlike the other string ids, the icon name is gated on a non-null string rather
                // than key presence, matching the first loop's condition.
                case 4000: {
                    if(annsMap.getString(fieldId) != null) {
                        NativeAnnotation.addIconName(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 4001: {
                    NativeAnnotation.addIsOpen(fbb, annsMap.getBoolean(fieldId));
                    break;
                }
                case 6000: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addStampType(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 6001: {
                    if(annsMap.containsKey(fieldId)) {
                        NativeAnnotation.addStampTitle(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    }
                    break;
                }
                case 1004: {
                    Integer nativeLongOffset = toInteger(annsMap.getInteger(fieldId), fbb);
                    if (nativeLongOffset != null) {
                        NativeAnnotation.addTextColor(fbb, nativeLongOffset.intValue());
                    }
                    break;
                }
                case 5000: {
                    NativeAnnotation.addRects(fbb, offsetsWithIds.a(fieldId, null).intValue());
                    break;
                }
                // Any id without a case, 3000 among them, ends the build with this exception while
                // the table is still open.
                default:
                    throw new IllegalArgumentException(String.format(Locale.US, "Field implementation missing (%d), implement field conversion!", fieldId));
            }
        }

        int annotationOffset = NativeAnnotation.endNativeAnnotation(fbb);

        return annotationOffset;
    }

    /**
     * Inverse of the bit loop in writeAnnotation: each flag sets the bit at its ordinal, so flags
     * at ordinals 0 and 2 give 5. Returns null for a null set, so the field is skipped, and 0 for
     * an empty set.
     */
    private static Long flagsToLong(EnumSet<AnnotationFlags> annotationFlags) {
        if(annotationFlags == null) {
            return null;
        }
        if(annotationFlags.isEmpty()) {
            return 0L;
        }
        long result = 0L;
        Iterator<AnnotationFlags> iterator = annotationFlags.iterator();
        while(iterator.hasNext()) {
            AnnotationFlags flag = iterator.next();
            result |= 1 << flag.ordinal();
        }
        return result;
    }

    /**
     * Keeps the low 32 bits of the long; for example, the native value 0xFF00FF00 becomes the int
     * -16711936.
     */
    private static Integer toInteger(NativeLong nativeLong) {
        if (nativeLong == null) {
            return null;
        }
        return (int) nativeLong.value();
    }

    /**
     * Writes the value into fbb and returns the offset for the add call that follows, so it must
     * run inside the open table. For null it writes nothing, and the caller skips the field.
     */
    private static Integer toInteger(Integer value, FlatBufferBuilder fbb) {
        if(value == null) {
            return null;
        }
        fbb.a(4, 4);
        fbb.a(value.intValue());
        return fbb.a();
    }

    /**
     * Example: 1,500 seconds becomes a Date at 1,500,000 milliseconds.
     */
    private static Date toDate(NativeTimestamp nativeTimestamp) {
        if(nativeTimestamp == null) {
            return null;
        }
        return new Date(nativeTimestamp.seconds() * 1000L);
    }

    /**
     * Integer division truncates, so 1,999 ms is written as 1 second.
     */
    private static Integer writeDate(Date date, FlatBufferBuilder fbb) {
        if(date == null) {
            return null;
        }
        fbb.a(8, 8);
        fbb.a((long) (date.getTime()/1000));
        return fbb.a();
    }

    private static RectF toRectF(NativeRect nativeRect) {
        if(nativeRect == null) {
            return null;
        }

        return new RectF(nativeRect.left(), nativeRect.top(), nativeRect.right(), nativeRect.bottom());
    }

    /**
     * Passes left, bottom, right, top in that order; writeRectList uses the same order, so the two
     * must change together.
     */
    private static Integer writeRectF(RectF rectF, FlatBufferBuilder fbb) {
        if(rectF == null) {
            return null;
        }
        return NativeRect.createNativeRect(fbb, rectF.left, rectF.bottom, rectF.right, rectF.top);
    }

    /**
     * Null elements become 0, so [3, null, 2] is written as [3, 0, 2]. Builds a vector, so it must
     * run before the table is opened.
     */
    private static int writeIntArray(List<Integer> intArray, FlatBufferBuilder fbb) {
        int[] ints = new int[intArray.size()];
        for (int i = 0; i < intArray.size(); i++) {
            if (intArray.get(i) != null) {
                ints[i] = intArray.get(i);
            }
        }
        return NativeAnnotation.createBorderDashArrayVector(fbb, ints);
    }

    /**
     * Builds one NativePointList table per path, then a vector of those tables. Each path's point
     * vector must be finished before its table starts, and every table must exist before
     * createLinesVector, hence the vector-then-table order inside the loop. Points go in from last
     * to first because FlatBuffers builds vectors back to front, so the stored order matches the
     * list.
     */
    private static int writePointLists(List<List<PointF>> pointLists, FlatBufferBuilder fbb) {
        int[] polyPointsOffsets = new int[pointLists.size()];
        int plListsidx = 0;
        for(List<PointF> polyPoints : pointLists) {
            NativePointList.startPointsVector(fbb, polyPoints.size());
            for (int i = polyPoints.size() - 1; i >= 0; i--) {
                PointF pathPoint = polyPoints.get(i);
                float x = pathPoint.x;
                float y = pathPoint.y;
                // Three floats per point: x, y and a zero third value, pushed in reverse so they
                // read back as x, y, 0.
                fbb.a(4, 12);
                fbb.a(0.0f);
                fbb.a(y);
                fbb.a(x);
                fbb.a();
            }
            int pathOffset = fbb.b();
            NativePointList.startNativePointList(fbb);
            NativePointList.addPoints(fbb, pathOffset);
            int polyPointsOffset = NativePointList.endNativePointList(fbb);
            polyPointsOffsets[plListsidx++] = polyPointsOffset;
        }
        return NativeAnnotation.createLinesVector(fbb, polyPointsOffsets);
    }

    /**
     * Stores each ordinal as a short; readLineEndTypes indexes LineEndType.values() with the same
     * number, so the enum order defines the native values.
     */
    private static int writeLineEndTypes(List<LineEndType> lineEndTypes, FlatBufferBuilder fbb) {
        short[] fbsLineEndTypes = new short[lineEndTypes.size()];
        for (int i = 0; i < lineEndTypes.size(); i++) {
            fbsLineEndTypes[i] = (short) lineEndTypes.get(i).ordinal();
        }
        return NativeAnnotation.createLineEndsVector(fbb, fbsLineEndTypes);
    }

    /**
     * A native value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private static List<LineEndType> readLineEndTypes(NativeAnnotation nativeAnnotation) {
        List<LineEndType> retList = new ArrayList<LineEndType>(nativeAnnotation.lineEndsLength());
        for (int i = 0; i < nativeAnnotation.lineEndsLength(); i++) {
            short fbsLineEndType = nativeAnnotation.lineEnds(i);
            retList.add(LineEndType.values()[fbsLineEndType]);
        }
        return retList;
    }

    /**
     * Paths with no points are dropped, so the result can be shorter than linesLength(): native
     * paths with 2, 0 and 3 points give two lists. A null native point is kept as a null entry.
     */
    private static List<List<PointF>> readPointLists(NativeAnnotation nativeAnnotation) {
        List<List<PointF>> retList = new ArrayList<List<PointF>>(nativeAnnotation.linesLength());
        for (int i = 0; i < nativeAnnotation.linesLength(); i++) {
            NativePointList nativePointList = nativeAnnotation.lines(new NativePointList(), i);
            final int pointListCount = nativePointList.pointsLength();
            if (pointListCount > 0) {
                List<PointF> points = new ArrayList<PointF>(pointListCount);
                for (int j = 0; j < pointListCount; j++) {
                    NativePoint nativePoint = nativePointList.points(new NativePoint(), j);
                    points.add(nativePoint == null ? null : new PointF(nativePoint.x(), nativePoint.y()));
                }
                retList.add(points);
            }
        }
        return retList;
    }

    /**
     * Reads the native border dash array into a list of the same length and order.
     */
    private static List<Integer> writeIntList(NativeAnnotation nativeAnnotation) {
        List<Integer> retList = new ArrayList<Integer>(nativeAnnotation.borderDashArrayLength());
        for (int i = 0; i < nativeAnnotation.borderDashArrayLength(); i++) {
            retList.add(nativeAnnotation.borderDashArray(i));
        }
        return retList;
    }

    /**
     * Rects are pushed from last to first so the vector keeps list order. Returns the vector
     * offset for id 5000.
     */
    private static int writeRectList(List<RectF> rects, FlatBufferBuilder fbb) {
        NativeAnnotation.startRectsVector(fbb, rects.size());
        for(int i = rects.size() - 1; i >= 0; i--) {
            RectF rect = rects.get(i);
            NativeRect.createNativeRect(fbb, rect.left, rect.bottom, rect.right, rect.top);
        }
        return fbb.b();
    }

    /**
     * Two floats per point, x then y, unlike the three-float points of writePointLists; pushed in
     * reverse to keep list order.
     */
    private static int writePointList(List<PointF> points, FlatBufferBuilder fbb) {
        NativeAnnotation.startPointsVector(fbb, points.size());
        for(int i = points.size() - 1; i >= 0; i--) {
            PointF point = points.get(i);
            float x = point.x;
            float y = point.y;
            fbb.a(4, 8);
            fbb.a(y);
            fbb.a(x);
            fbb.a();
        }
        return fbb.b();
    }

    /**
     * Returns one PointF per native vertex, in order; an empty native list gives an empty list.
     */
    private static List<PointF> readPointList(NativeAnnotation nativeAnnotation) {
        List<PointF> retList = new ArrayList<PointF>(nativeAnnotation.pointsLength());
        for (int i = 0; i < nativeAnnotation.pointsLength(); i++) {
            NativeVertex nativeVertex = nativeAnnotation.points(new NativeVertex(), i);
            retList.add(new PointF(nativeVertex.x(), nativeVertex.y()));
        }
        return retList;
    }
}
