/*
 * Checks that each NDA node's accepted and refused sections appear in the tree, and that no item
 * name repeats among NDA children. Entering an NDA node stores its direct children's content names
 * and the three section idents from its attributes in a per-NDA record, which becomes the current
 * one. Leaving a section node sets the found flags on that current record when the section's name
 * matches. getNodeFaults reads this state after traversal; the lists are never cleared, so a
 * reused instance keeps earlier results.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;

/**
 * Validate that any NDAs refer to existing sections
 */
public class NdaSectionValidationVisitor implements ValidationVisitor {

    /**
     * Most recently entered NDA, and the only one sections are matched against. A section left
     * after a later NDA is entered counts only for that later NDA, and sections left before any
     * NDA are not checked.
     */
    private NdaBean currentNda;
    /**
     * Item names from all NDAs together, so the duplicate check spans NDAs rather than a single
     * one.
     */
    private List<String> ndaItemRefs = new ArrayList<>();
    private List<NdaBean> ndaList = new ArrayList<>();

    @Override
    public boolean enter(AttributeKey attributeKey) {
        Validator.notNull("attributeKey", attributeKey);
        return false;
    }

    @Override
    public boolean enter(ContentNode node) {
        Validator.notNull("node", node);
        NodeType nodeType = node.getContentType();
        boolean isNda = NodeType.NDA.equals(nodeType);
        if(isNda) {
            for(ContentNode item : node.getChildren()) {
                ndaItemRefs.add(item.getContentName());
            }
            NdaBean ndaBean = new NdaBean();
            ndaBean.nda =node;
            // The casts throw ClassCastException for a non-String attribute. A null attribute
            // leaves the ident null, which no section name equals, so the fault message then shows
            // 'null'.
            ndaBean.introsectionIdent = (String)node.getAttribute(AttributeKey.INTRO_SECTION);
            ndaBean.acceptedsectionIdent = (String)node.getAttribute(AttributeKey.ACCEPTED_SECTION);
            ndaBean.refusedSectionIdent = (String)node.getAttribute(AttributeKey.REFUSED_SECTION);
            ndaList.add(ndaBean);
            currentNda = ndaBean;
        }
        return true;
    }

    @Override
    public NodeFault[] getNodeFaults() {
        List<NodeFault> faults = new ArrayList<>();
        for(NdaBean ndaBean : ndaList) {
            if(!ndaBean.foundAcceptedSection || !ndaBean.foundRefusedSection) {
                // Names only the missing idents: if the accepted section was found and refused
                // ident R2 was not, the message is Missing sections for NDA: 'R2' with a trailing
                // space.
                faults.add(new NodeFault(true, "Missing sections for NDA: "+(ndaBean.foundAcceptedSection ? "" : "'"+ndaBean.acceptedsectionIdent+"' ")
                + (ndaBean.foundRefusedSection ? "" : "'"+ndaBean.refusedSectionIdent+"' ")));
            }
        }

        if(containsDuplicate(ndaItemRefs)) {
      		faults.add(new NodeFault(true, "NDA items cannot contain duplicates."));
        }

        return faults.toArray(new NodeFault[faults.size()]);    
   }

    @Override
    public boolean leave(AttributeKey attributeKey) {
        Validator.notNull("attributeKey", attributeKey);
        return true;
    }

    @Override
    public boolean leave(ContentNode node) {
        Validator.notNull("node", node);
        NodeType nodeType = node.getContentType();
        // Matching happens on leave, so any section finished after the NDA was entered counts,
        // whether or not it lies inside the NDA.
        if(currentNda != null && NodeType.SECTION.equals(nodeType)) {
            String name = node.getName();
            // Each flag is checked on its own, so a section matching several idents sets every
            // matching flag.
            if(name.equals(currentNda.introsectionIdent)) {
                currentNda.foundIntroSection = true;
            }
            if(name.equals(currentNda.acceptedsectionIdent)) {
                currentNda.foundAcceptedSection = true;
            }
            if (name.equals(currentNda.refusedSectionIdent)) {
                currentNda.foundRefusedSection = true;
            }
        }
        return true;
    }

    /*
     * Check for duplicates in the NDA items list
     */
    private boolean containsDuplicate(List<String> names) {
        // List contains compares with equals, so the scan is quadratic; for a, b, a it returns
        // true at the third name.
        ArrayList dupeCheck = new ArrayList<String>();
        for(String name : names) {
            if(dupeCheck.contains(name)) {
                return true;
            }
            dupeCheck.add(name);
        }
        return false;
    }

    private class NdaBean {
        public ContentNode nda;
        public String introsectionIdent;
        public String acceptedsectionIdent;
        public String refusedSectionIdent;
        public boolean foundIntroSection;
        public boolean foundAcceptedSection;
        public boolean foundRefusedSection;

        @Override
        public String toString() {
            return "NdaBean::"+nda.getContentName();
        }

    }
}
