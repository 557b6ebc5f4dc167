/*
 * Draws the top edge of a Material shape with a cradle cut beneath a floating action button.
 * getEdgePath reads the public fields, which the setters and getters expose. It draws either a
 * straight line, or a line broken by two corner arcs around a cradle. In smooth mode the cradle is
 * one circular arc; otherwise it is two small arcs joined by a flat segment. interpolation scales
 * the corners and the cradle depth, so at 0 the edge stays straight.
 */
package shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * 将TOP边缘重新设定为CRADLE的Path。
 */
public class CradleEdgeTreatment extends EdgeTreatment implements Cloneable {
    private static final float TRIG_ANGLE_BASELINE_DEGREES = 90;
    private static final float CRADLE_VERTICAL_OFFSET_DEFAULT = 0;
    private static final float CRADLE_HORIZONTAL_OFFSET_DEFAULT = 0;
    private static final float CORNER_RADIUS_DEFAULT = 0;
    private static final float CRADLE_DIAMETER_DEFAULT = 0;
    private static final float CRADLE_ROUNDNESS_DEFAULT = 0;
    private static final float FAB_MARGIN_DEFAULT = 0 ;
    /**
     * Tolerance for treating twice the roundness as equal to the diameter.
     */
    private static final float EPSILON = 0.1f;
    public float cradleVerticalOffset =  CRADLE_VERTICAL_OFFSET_DEFAULT;
    public float horizontalOffset = CRADLE_HORIZONTAL_OFFSET_DEFAULT;
    public float cornerRadius = CORNER_RADIUS_DEFAULT;
    public float cradleDiameter = CRADLE_DIAMETER_DEFAULT;
    public float cradleRoundness = CRADLE_ROUNDNESS_DEFAULT;
    public float fabMargin = FAB_MARGIN_DEFAULT;



    @Override
    public void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {
        // With no cradle diameter, the edge is a plain line to its far end.
        if (cradleDiameter == 0) {
            shapePath.lineTo(length, 0);
            return;
        }
        // The cradle radius includes the margin on both sides; e.g. diameter 56 and margin 8 give
        // 36.
        final float fabRadius = (cradleDiameter + 2f*fabMargin) / 2;
        final float cornerPathSideLength = interpolation * cornerRadius;
        final float cradleCenterOnPathX = center + horizontalOffset;
        // Height of the cradle circle's center above the edge. It blends from fabRadius at
        // interpolation 0 to cradleVerticalOffset at 1. Once it reaches fabRadius (fraction 1 or
        // more), no cradle is cut.
        float maxCradleExtensionFromPath = (1 - interpolation) * fabRadius
                + interpolation * cradleVerticalOffset;
        final float cradleEdgeExtensionFraction = maxCradleExtensionFromPath / fabRadius;
        if (cradleEdgeExtensionFraction >= 1) {
            shapePath.lineTo(length, 0);
            return;
        }
        // Smooth mode is chosen when roundness is -1 or about half the diameter, e.g. 28 for a
        // diameter of 56.
        boolean isSmoothCurve =
                (cradleRoundness == -1)
                        || (Math.abs((2 * cradleRoundness) - cradleDiameter) < EPSILON);
        float cradleCurveOffsetStraightAngle;
        float cradleCurveOffset = cradleRoundness * interpolation;

        // The stepped cradle tilts its tangent by 1.75 degrees and ignores the vertical offset
        // when placing the corner arcs.
        if (!isSmoothCurve) {
            cradleCurveOffsetStraightAngle = 1.75F;
            maxCradleExtensionFromPath = 0;
        } else {
            cradleCurveOffsetStraightAngle = 0;
        }
        float cradleCurveCenterY = maxCradleExtensionFromPath + cornerPathSideLength;
        float cradleCurveRadius = fabRadius + cornerPathSideLength;//基于fab半径的曲线半径

        // Horizontal distance from the cradle center to the point where each corner arc meets it.
        // E.g. fabRadius 36, corner 4 and extension 0 give sqrt(1600 - 16) ≈ 39.8 and an angle of
        // about 84.3 degrees, so the tangent angle is about 5.7 degrees.
        float xAxisToCurveCenterLine = (float)
                Math.sqrt(
                        (cradleCurveRadius * cradleCurveRadius)
                                - (cradleCurveCenterY * cradleCurveCenterY));
        // With a center height of zero, the division gives infinity and atan returns 90 degrees,
        // so the tangent angle becomes 0.
        float curveCenterXAxisToCutoverAngle = (float) Math.toDegrees(Math.atan(xAxisToCurveCenterLine / cradleCurveCenterY));
        float cradleBottomEdgeToTangentAngle = TRIG_ANGLE_BASELINE_DEGREES - curveCenterXAxisToCutoverAngle + cradleCurveOffsetStraightAngle;

        float shapeOneStartX = cradleCenterOnPathX - xAxisToCurveCenterLine;
        float shapeTwoStartX = cradleCenterOnPathX + xAxisToCurveCenterLine;

        float cornerPathRadiusY = cornerPathSideLength * 2;


        shapePath.lineTo(shapeOneStartX, 0);
        // Left corner arc, starting at the top of its circle (270 degrees) and turning down toward
        // the cradle.
        shapePath.addArc(
                shapeOneStartX - cornerPathSideLength,
                0,
                shapeOneStartX + cornerPathSideLength,
                cornerPathRadiusY,
                270,
                curveCenterXAxisToCutoverAngle);

        if (isSmoothCurve) {

            // A single arc of radius fabRadius, centered extension above the edge. It starts at
            // 180 minus the tangent angle and sweeps negatively under the center to the mirrored
            // point; e.g. a start of about 174.3 with a sweep of about -168.5.
            shapePath.addArc(

                    cradleCenterOnPathX - fabRadius  ,
                    -(fabRadius  + maxCradleExtensionFromPath),
                    cradleCenterOnPathX + fabRadius  ,
                    (fabRadius  -  maxCradleExtensionFromPath ),
                    TRIG_ANGLE_BASELINE_DEGREES+TRIG_ANGLE_BASELINE_DEGREES - cradleBottomEdgeToTangentAngle,
                    cradleBottomEdgeToTangentAngle * 2 - 180);
        } else {


            // Stepped cradle: a left arc with half the smooth sweep, then a flat bottom at a depth
            // of fabMargin plus the roundness offset, then a right arc rising back up.
            float cradleLeftEdgeX = cradleCenterOnPathX - fabRadius ;
            float cradleLeftEdgeY = -(cradleCurveOffset + fabMargin) ;
            shapePath.addArc(
                   cradleLeftEdgeX,
                    cradleLeftEdgeY,
                    cradleLeftEdgeX + (fabMargin + 2 * cradleCurveOffset) ,
                    cradleCurveOffset + fabMargin  ,
                    TRIG_ANGLE_BASELINE_DEGREES+TRIG_ANGLE_BASELINE_DEGREES - cradleBottomEdgeToTangentAngle,
                    (cradleBottomEdgeToTangentAngle * 2 - 180)/2);


            float cradleRightArcOffset = cradleCenterOnPathX + fabRadius;
            float bottomEdgeY = fabMargin + cradleCurveOffset;

            shapePath.lineTo(cradleRightArcOffset - (fabMargin / 2 + cradleCurveOffset), bottomEdgeY);

            float cradleRightEdgeX =  cradleCenterOnPathX + fabRadius;
            float cradleRightEdgeY = -(fabMargin +cradleCurveOffset ) ;
            shapePath.addArc(
                    cradleRightEdgeX - (2 * cradleCurveOffset + fabMargin),
                     cradleRightEdgeY ,
                    cradleRightEdgeX ,
                    fabMargin +cradleCurveOffset ,
                    90,cradleBottomEdgeToTangentAngle-90);


        }

        // The right corner arc mirrors the left one and ends at 270 degrees, before the line to
        // the end of the edge.
        shapePath.addArc(
                shapeTwoStartX - cornerPathSideLength,
                0,
                shapeTwoStartX + cornerPathSideLength,
                cornerPathRadiusY,
                270 - curveCenterXAxisToCutoverAngle,
                curveCenterXAxisToCutoverAngle);

        shapePath.lineTo(length, 0);
    }
    public float getCradleVerticalOffset() {
        return cradleVerticalOffset;
    }

    public float getCradleRoundness() {
        return cradleRoundness;
    }

    public float getFabMargin() {
        return fabMargin;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getCradleDiameter() {
        return cradleDiameter;
    }


    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        // Only the vertical offset is validated here: negative values throw, while zero is
        // accepted.
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }

        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    public void setCradleRoundness(float cradleRoundness) {
        this.cradleRoundness = cradleRoundness;
    }

    public void setFabMargin(float fabMargin) {
        this.fabMargin = fabMargin;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }


    public void setCradleDiameter(float cradleDiameter) {
        this.cradleDiameter = cradleDiameter;
    }
    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }
}
