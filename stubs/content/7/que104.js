[
 {
  "que": "Identify: the site of protein synthesis in the cell",
  "c1": "Ribosome",
  "c2": "Lysosome",
  "c3": "Centriole",
  "c4": "Vacuole",
  "tag": "",
  "hint": "It reads mRNA.",
  "exp": "Ribosomes translate mRNA into polypeptides.",
  "ans": "Ribosome",
  "qid": 1021
 },
 {
  "que": "Identify: the organelle called the suicide bag of the cell",
  "c1": "Peroxisome",
  "c2": "Lysosome",
  "c3": "Ribosome",
  "c4": "Nucleolus",
  "tag": "",
  "hint": "It is full of hydrolytic enzymes.",
  "exp": "Lysosomes hold acid hydrolases; if they burst they digest the cell.",
  "ans": "Lysosome",
  "qid": 1022
 },
 {
  "que": "Identify: the site of ribosomal RNA synthesis",
  "c1": "Centrosome",
  "c2": "Mitochondrion",
  "c3": "Nucleolus",
  "c4": "Cell wall",
  "tag": "",
  "hint": "It sits inside the nucleus.",
  "exp": "The nucleolus is where rRNA is made and ribosome subunits assemble.",
  "ans": "Nucleolus",
  "qid": 1023
 }
]
