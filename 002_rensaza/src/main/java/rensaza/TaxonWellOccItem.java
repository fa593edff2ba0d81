/*
 * Plain holder bundling a well, sample, interpretation, sample detail and taxon occurrence.
 */
package rensaza;

import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;

class TaxonWellOccItem
        {
        Well well;
        Sample sample;
        WellInterp wellInterp;
        Smpdtl smpdtl;
        TaxonOcc occ;
        }
